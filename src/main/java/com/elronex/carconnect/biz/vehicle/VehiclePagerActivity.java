/*
 * Lets the user pick one of the app's vehicles in a pager and, for some flows, a date range, then
 * runs one of four flows chosen by the int given to start(). For the map track and video history
 * flows it checks the range and, unless app.isGuide() sends the user to VehiclePeriodActivity in
 * guide mode, asks the server for a file. It then downloads the first file URL in the reply,
 * parses it line by line into track or video items, and opens VehiclePeriodActivity with them. The
 * real-time video flow opens the returned URL in WebViewActivity, and the media flow previews a
 * locally picked file in MediaActivity. The page listener keeps currentItem, currentVehicleNum and
 * currentVehicleId in step with the page shown, so each request and launch uses the vehicle on
 * screen.
 */
package com.elronex.carconnect.biz.vehicle;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.media.MediaActivity;
import com.elronex.carconnect.biz.vehicle.adapter.VehiclePagerAdapter;
import com.elronex.carconnect.biz.vehicle.item.ItemTrack;
import com.elronex.carconnect.biz.vehicle.item.ItemVehicle;
import com.elronex.carconnect.biz.vehicle.item.ItemVideo;
import com.elronex.carconnect.biz.web.WebViewActivity;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.net.resp.BusInfo;
import com.elronex.carconnect.net.resp.FInfo;
import com.elronex.carconnect.net.resp.UInfo;
import com.elronex.carconnect.net.socket.Http;
import com.elronex.carconnect.util.DateUtil;
import com.elronex.carconnect.util.FileUtil;
import com.elronex.carconnect.util.LogU;
import com.elronex.carconnect.widget.IndicatorViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 车辆档案轮播界面
 * <ol>
 * 功能：
 * <li>选择要查询的车辆</li>
 * <li>选择要查询的时间周期（地图轨迹）</li>
 * </ol>
 */
public class VehiclePagerActivity extends BizActivity {

    /**
     * Intent跳转key，从哪个Activity来
     */
    private static final String KEY_FROM = "KEY_FROM";
    /*标记从地图Activity来*/
    public static final int FROM_MAP = 1;
    /*标记从视频实时Activity来*/
    public static final int FROM_VIDEO_REAL = 2;
    /*标记从视频历史Activity来*/
    public static final int FROM_VIDEO_HISTORY = 3;
    /*标记从多媒体Activity来*/
    public static final int FROM_MEDIA = 4;

    /**
     * Request code that onActivityResult matches to send the system file chooser's result to
     * pickFileResult.
     */
    private static final int REQUEST_CODE_FILE = 102;

    /*从哪个Activity来*/
    private int fromActivity;
    /*轮播*/
    private IndicatorViewPager vpVehicle;
    /*轮播当前item*/
    private int currentItem = 0;

    /*车牌*/
    private String currentVehicleNum = "";
    /*车辆ID*/
    private String currentVehicleId = "";
    /*开始、结束日期容器*/
    private View llDate;
    /*开始时间*/
    private TextView tvStartDate;
    /*结束时间*/
    private TextView tvEndDate;
    /*开始时间*/
    private String strStartDate;
    /*结束时间*/
    private String strEndDate;
    /*默认开始时间*/
    private String defaultStartDate = "--";
    /*默认结束时间*/
    private String defaultEndDate = "--";
    private Button btnNext;
    /**
     * Vehicles from app.getVehicleList(); an index into this list matches the pager position of
     * the same vehicle.
     */
    private List<ItemVehicle> mListVehicle;
    /**
     * Tracks built by parseFile for the map flow; replaced by a new list on each parse.
     */
    private ArrayList<ItemTrack> itemTracks;
    /**
     * Track being filled by parseTrackLine; a new one replaces it at the first data line after
     * each "end" line.
     */
    private ItemTrack itemTrack;
    /**
     * One item per non-blank line of a downloaded history file; replaced by a new list on each
     * parse.
     */
    private ArrayList<ItemVideo> itemVideos;

    /**
     * fromActivity should be one of the FROM_ constants; any other value keeps the default title,
     * and next() then does nothing when the button is pressed.
     */
    public static void start(Context context, int fromActivity) {
        Intent intent = new Intent(context, VehiclePagerActivity.class);
        intent.putExtra(KEY_FROM, fromActivity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_pager);
    }

    @Override
    protected void initView() {
        vpVehicle = findViewById(R.id.vp_vehicle);
        vpVehicle.addOnPageChangeListener(pageChangeListener);
        // Besides setting the adapter, this stores the first vehicle as current, so a request can
        // be sent before the user swipes.
        initVehicleViewPager();
        llDate = findViewById(R.id.ll_date);
        tvStartDate = findViewById(R.id.tv_start_date);
        tvEndDate = findViewById(R.id.tv_end_date);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        findViewById(R.id.iv_start_date).setOnClickListener(this);
        findViewById(R.id.iv_end_date).setOnClickListener(this);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromActivity = bundle.getInt(KEY_FROM);
            // Title, date row and button text follow the flow; the real-time video and media flows
            // hide the date row because next() never calls onVerify for them.
            switch (fromActivity) {
                case FROM_MAP:
                    setTitle(R.string.activity_track);
                    break;
                case FROM_VIDEO_REAL:
                    setTitle(R.string.activity_video_real);
                    llDate.setVisibility(View.GONE);
                    btnNext.setText(R.string.video_btn_watch);
                    break;
                case FROM_VIDEO_HISTORY:
                    setTitle(R.string.activity_video_history);
                    break;
                case FROM_MEDIA:
                    setTitle(R.string.activity_media);
                    llDate.setVisibility(View.GONE);
                    btnNext.setText(R.string.media_btn_local);
                    break;
                default:
                    break;
            }
            // Runs only when the intent has extras, so without them the date fields keep the text
            // the layout gives them.
            initDefaultDate();
        }
    }

    private void initDefaultDate() {
        // The flag passed to DateUtil is true only for the map flow, which is also the only flow
        // whose picker adds a time of day.
        if (fromActivity == FROM_MAP) {
            defaultStartDate = DateUtil.getDefaultStartDate(true);
            defaultEndDate = DateUtil.getDefaultEndDate(true);
        } else {
            defaultStartDate = DateUtil.getDefaultStartDate(false);
            defaultEndDate = DateUtil.getDefaultEndDate(false);
        }
        tvStartDate.setText(defaultStartDate);
        tvEndDate.setText(defaultEndDate);
    }

    /*初始化车辆view*/
    private void initVehicleViewPager() {
        mListVehicle = app.getVehicleList();
        initVehicleView(mListVehicle);
        // Only on first setup, while currentItem is still 0, and with a non-empty list is the
        // first vehicle made current; a null or empty list leaves both ids as empty strings.
        if (currentItem == 0 && mListVehicle != null && currentItem < mListVehicle.size()) {
            ItemVehicle item = mListVehicle.get(currentItem);
            currentVehicleNum = item.getVehicleNum();
            currentVehicleId = item.getVehicleId();
        }
    }

    /**
     * Builds the adapter over list, tells the indicator how many circles to draw (0 for a null
     * list) and wires the adapter's arrow callbacks.
     */
    private void initVehicleView(final List<ItemVehicle> list) {
        VehiclePagerAdapter adapter = new VehiclePagerAdapter(list);
        vpVehicle.setAdapter(adapter);
        vpVehicle.setCircleNum(list == null ? 0 : list.size());
        vpVehicle.setCurrentItem(currentItem);
        adapter.setOnItemClickListener(new VehiclePagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
            }

            @Override
            public void onPreviousClick(View view, int pos) {
                // The arrows clamp at both ends: with 3 vehicles, next moves currentItem 0 to 1 to
                // 2 and stops, and previous stops at 0.
                if (currentItem > 0) {
                    currentItem--;
                    vpVehicle.setCurrentItem(currentItem);
                }
            }

            @Override
            public void onNextClick(View view, int pos) {
                if (currentItem < list.size() - 1) {
                    currentItem++;
                    vpVehicle.setCurrentItem(currentItem);
                }
            }
        });
    }

    /**
     * Keeps the current vehicle fields in line with the page shown; a position outside the list
     * leaves the previous vehicle in place.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int pos) {
            super.onPageSelected(pos);
            currentItem = vpVehicle.getCurrentItem();
            if (currentItem >= 0 && currentItem < mListVehicle.size()) {
                ItemVehicle item = mListVehicle.get(currentItem);
                currentVehicleNum = item.getVehicleNum();
                currentVehicleId = item.getVehicleId();
            }
            LogU.i(TAG, "onPageSelected-->position" + pos + ", " + "currentItem==" + currentItem);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The icon and the text of each date open the same picker, which writes its result
        // straight into the text field that onVerify reads back later.
        switch (v.getId()) {
            case R.id.tv_start_date:
            case R.id.iv_start_date:
                showDatePickerDialog(tvStartDate);
                break;
            case R.id.tv_end_date:
            case R.id.iv_end_date:
                showDatePickerDialog(tvEndDate);
                break;
            case R.id.btn_next:
                next();
                break;
            default:
                break;
        }
    }

    private void next() {
        switch (fromActivity) {
            case FROM_MAP:
                // Only the map and history flows validate dates; when startGuide returns true,
                // VehiclePeriodActivity has already opened in guide mode and no request is sent.
                if (onVerify()) {
                    boolean isGuide = startGuide();
                    if (!isGuide) {
                        reqFileAcq(Api.TYPE_TRACK_VIEW);
                    }
                }
                break;
            case FROM_VIDEO_REAL:
                // Sent without calling onVerify, so the start and end date fields hold whatever an
                // earlier onVerify stored.
                reqFileAcq(Api.TYPE_VIDEO_REALTIME);
                break;
            case FROM_VIDEO_HISTORY:
                if (onVerify()) {
                    boolean isGuide = startGuide();
                    if (!isGuide) {
                        reqFileAcq(Api.TYPE_VIDEO_HISTORY);
                    }
                }
                break;
            case FROM_MEDIA:
                doPickFile();
                break;
            default:
                break;
        }
    }

    private boolean startGuide() {
        // Returns the flag so next() knows whether the guide screen was opened instead of sending
        // a request.
        boolean isGuide = app.isGuide();
        if (isGuide) {
            VehiclePeriodActivity.startGuide(this, fromActivity, currentVehicleId);
        }
        return isGuide;
    }

    @Override
    protected boolean onVerify() {
        // The trimmed and formatted texts stay in strStartDate and strEndDate, and reqFileAcq
        // later sends those exact values.
        strStartDate = tvStartDate.getText().toString().trim();
        strEndDate = tvEndDate.getText().toString().trim();
        // formatDateTime gets false for the start and true for the end; an empty result counts as
        // a missing date.
        strStartDate = DateUtil.formatDateTime(strStartDate, false);
        strEndDate = DateUtil.formatDateTime(strEndDate, true);
        // Checks run in order (start present, end present, compareTime true, compareTimeDays7
        // true), and the first that fails shows its toast and returns false.
        if (TextUtils.isEmpty(strStartDate)) {
            showToast(R.string.date_start_toast);
            return false;
        } else if (TextUtils.isEmpty(strEndDate)) {
            showToast(R.string.date_end_toast);
            return false;
        } else if (!DateUtil.compareTime(strStartDate, strEndDate)) {
            showToast(R.string.date_start_end_toast);
            return false;
        } else if (!DateUtil.compareTimeDays7(strStartDate, strEndDate)) {/*大于一周*/
            showToast(R.string.date_start_end7_toast);
            return false;
        } else {
            String dateTime = DateUtil.getDateTime(strStartDate, Calendar.HOUR_OF_DAY, 1);
            LogU.i(TAG, "dateTime==" + dateTime);
            return super.onVerify();
        }
    }

    private void reqFileAcq(String type) {
        UInfo uInfo = app.getuInfo();
        // Without user info nothing is sent and no dialog is shown; otherwise this activity is
        // passed to Api.reqFileAcq, and its onSuccess or onFailure below dismisses the dialog
        // shown here.
        if (uInfo != null) {
            String uid = uInfo.uid;
            progressDialog.show();
            request = Api.reqFileAcq(this, uid, currentVehicleId, type, strStartDate, strEndDate);
        }
    }

    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        progressDialog.dismiss();
        // The reply is handled through runOnUiThread because success() starts activities or shows
        // toasts.
        runOnUiThread(() -> success(resp));
        return true;
    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {
        progressDialog.dismiss();
        return super.onFailure(apiId, reqJson, resp, code, message, args);
    }

    private void success(ApiResp resp) {
        // The flow decides what the URL means: a file to download for the map and history flows, a
        // stream to open for real-time video; the media flow never sends this request.
        if (fromActivity == FROM_MAP || fromActivity == FROM_VIDEO_HISTORY) {
            String url = getUrlFromResp(resp);
            downloadFile(url);
        } else if (fromActivity == FROM_VIDEO_REAL) {/*视频实时播放*/
            String urlFromResp = getUrlFromResp(resp);
            startPlayer(urlFromResp);
        }
    }

    /**
     * Walks resp.busInfo.file and returns the url of its first entry; a null at any step or an
     * empty list gives null, which downloadFile and startPlayer turn into a toast.
     */
    private String getUrlFromResp(ApiResp resp) {
        if (resp != null) {
            BusInfo busInfo = resp.busInfo;
            if (busInfo != null) {
                List<FInfo> file = busInfo.file;
                if (file != null && file.size() > 0) {
                    FInfo fInfo = file.get(0);
                    if (fInfo != null) {
                        return fInfo.url;
                    }
                }
            }
        }
        return null;
    }

    private void startPlayer(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Passes the title, the URL and the current vehicle id to the web view screen.
            WebViewActivity.start(this,
                    getString(R.string.activity_video_real), url, currentVehicleId);
        } else {
            showToast(R.string.error_toast_video);
        }
    }

    private void startMapPeriodActivity() {
        // An empty list, such as from a file with no line of four or more fields, shows a toast
        // instead of opening the next screen.
        if (itemTracks != null && itemTracks.size() > 0) {/*可能没有轨迹数据，attension*/
            VehiclePeriodActivity.startTrack(this, fromActivity, currentVehicleId, itemTracks);
        } else {
            showToast(R.string.error_toast_file_empty);
        }
    }

    private void startVideoPeriodActivity() {
        if (itemVideos != null && itemVideos.size() > 0) {
            VehiclePeriodActivity.startVideo(this, fromActivity, currentVehicleId, itemVideos);
        } else {
            showToast(R.string.error_toast_file_empty);
        }
    }

    /**
     * The picker opens on today and setMaxDate stops future dates; DatePickerDialog months are
     * zero-based, hence month + 1.
     */
    private void showDatePickerDialog(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            String date = DateUtil.formatDate(year, month + 1, dayOfMonth);
            // The map flow chains a time picker, so its fields end up as date plus time, while the
            // others hold the date alone.
            if (fromActivity == FROM_MAP) {
                showTimePickerDialog(textView, date);
            } else {
                textView.setText(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.show();
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    /**
     * Starts at 00:00 in 24-hour mode; the field becomes the chosen date, a space, then the time
     * from formatTime.
     */
    private void showTimePickerDialog(final TextView textView, final String date) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                (view, hour, minute) -> {
                    String time = DateUtil.formatTime(hour, minute);
                    String datetime = date + " " + time;
                    textView.setText(datetime);
                }, 0, 0, true);
        timePickerDialog.show();
    }

    private void doPickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits the list to content that can be
        // opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, getString(R.string.media_pick_file));
        startActivityForResult(chooser, REQUEST_CODE_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted result for the file request reaches pickFileResult; a cancelled pick
        // does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_FILE) {
                pickFileResult(data);
            }
        }
    }

    /*文件本地地址转换*/
    private void pickFileResult(Intent data) {
        if (data != null) {
            Uri uriData = data.getData();
            // FileUtil turns the content Uri into a path; a null path, or null intent data, shows
            // the pick-failure toast.
            String uriPath = FileUtil.getPathFromUri(this, uriData);
            LogU.i(TAG, "onActivityResult-->uriData==" + uriData + ", uriPath==" + uriPath);
            if (uriPath != null) {
                // Uri.decode turns percent escapes back into characters before the path goes to
                // MediaActivity with the current vehicle id.
                String uriPathDecode = Uri.decode(uriPath);
                LogU.i(TAG, "onActivityResult-->uriPathDecode==" + uriPathDecode);
                /*预览*/
                MediaActivity.start(VehiclePagerActivity.this, currentVehicleId, uriPathDecode);
            } else {
                showToast(R.string.media_pick_fail);
            }
        } else {
            showToast(R.string.media_pick_fail);
        }
    }

    /*下载文件*/
    private void downloadFile(final String url) {
        if (!TextUtils.isEmpty(url)) {
            progressDialog.show();
            // Download id 0 with a new FileListener; request now holds the download instead of the
            // earlier API call.
            request = Http.getInstance().downloadFile(0, url, new FileListener());
        } else {
            showToast(R.string.error_toast_file_null);
        }
    }

    private class FileListener implements Http.IFileListener {

        @Override
        public void onSuccess(int id, String url, String path, File file) {
            // parseFile runs before the UI runnable is posted, so the lists are already filled
            // when that runnable checks them.
            progressDialog.dismiss();
            /*解析文件*/
            parseFile(file);
            runOnUiThread(() -> {
                if (fromActivity == FROM_MAP) {
                    startMapPeriodActivity();
                } else if (fromActivity == FROM_VIDEO_HISTORY) {
                    startVideoPeriodActivity();
                }
            });
        }

        @Override
        public void onFailure(int id, String url, String path) {
            progressDialog.dismiss();
            // A failed download only shows a toast; the lists from any earlier parse are left
            // unchanged.
            runOnUiThread(() -> showToast(R.string.error_toast_file_fail));
        }
    }

    /*解析文件file*/
    public void parseFile(File file) {
        // Opens the file as UTF-8 through three wrapped streams and closes each one in the finally
        // block, only if it was opened.
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream inputStream = null;
        try {
            /*初始化容器*/
            if (fromActivity == FROM_MAP) {
                // Only the list for the current flow is replaced; an IOException is printed, and
                // whatever lines were parsed before it stay in the list.
                itemTracks = new ArrayList<>();
            } else if (fromActivity == FROM_VIDEO_HISTORY) {
                itemVideos = new ArrayList<>();
            }
            // A line reading "end" (case-insensitive, trimmed) closes the current track; the next
            // non-end line starts a new one. The file start counts as just after an "end". item
            // turns false only after a line parseTrackLine takes.
            boolean item = true;/*是否是新的一项*/
            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: lines "a|b|c|d", "e|f|g|h", "END", "i|j|k|l" give two tracks, the first
                // with two points and the second with one; a line with fewer than four fields is
                // skipped without starting a new track.
                if (fromActivity == FROM_MAP) {//解析实时位置
                    if ("end".equalsIgnoreCase(line.trim())) {
                        item = true;
                    } else if (parseTrackLine(line, item)) {
                        item = false;
                    }
                } else if (fromActivity == FROM_VIDEO_HISTORY) {//解析视频播放
                    // Blank lines are skipped, and every other line becomes one ItemVideo holding
                    // the line untrimmed.
                    if (TextUtils.isEmpty(line.trim())) {
                        continue;
                    }
                    ItemVideo itemVideo = new ItemVideo();/*每一行一个视频*/
                    itemVideo.setVideo(line);
                    itemVideos.add(itemVideo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /*解析单行：以|分隔，至少4项*/
    public boolean parseTrackLine(String str, boolean item) {
        // Splits on a literal '|' (escaped, as split takes a regex) and uses fields 0, 1 and 3
        // while ignoring field 2. Because split drops trailing empty strings, "a|b|c|" yields only
        // 3 fields and is rejected. Needs itemTracks to exist, which parseFile ensures for the map
        // flow.
        str = str.trim();
        String[] split = str.split("\\|");
        if (split.length >= 4) {
            // A true flag starts and appends a new track first; otherwise the point joins the
            // track from an earlier call.
            if (item) {/*每次end后的第一条数据*/
                itemTrack = new ItemTrack();
                itemTracks.add(itemTrack);
            }
            itemTrack.setLatLngTime(split[0], split[1], split[3]);
            return true;
        }
        return false;
    }

}
