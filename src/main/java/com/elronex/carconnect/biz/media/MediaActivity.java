/*
 * Lists the files in the directory of a given file and uploads the checked ones, one after
 * another, for a vehicle. Each item's check state and upload status live on the ItemMedia objects
 * in mList, which the adapter, the counters and the upload chain all share. An upload first sends
 * the file through RequestUpload, whose Observer reports progress, and on completion registers it
 * with the server through Api.reqFileUpload. That API's success marks the item uploaded and starts
 * the next checked item that is still at default status. Failed items are marked failed and reset
 * to default at the next selection change, so they can be tried again.
 */
package com.elronex.carconnect.biz.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseRViewHolder;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.media.adapter.MediaAdapter;
import com.elronex.carconnect.biz.media.item.ItemMedia;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.RequestUpload;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.net.resp.UInfo;
import com.elronex.carconnect.util.FileUtil;
import com.elronex.carconnect.util.LogU;
import com.elronex.carconnect.widget.NoticeDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

/** 多媒体分享 */

public class MediaActivity extends BizActivity implements
        BaseRViewHolder.OnItemClickListener, CompoundButton.OnCheckedChangeListener{

    private static final String TAG = "MediaActivity";
    private static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    /**
     * Per-item upload states; getUploadMedia only picks items still at UPLOADED_DEFAULT, so both
     * success and failure take an item out of the current chain.
     */
    public static final int UPLOADED_DEFAULT = 0;//默认值，未上传
    public static final int UPLOADED_SUCCESS = 1;//上传成功
    public static final int UPLOADED_FAIL = 2;//上传失败

    private List<ItemMedia> mList;//多媒体列表
    private RecyclerView mRecyclerView;
    private MediaAdapter mAdapter;
    private TextView tvCheckNum, tvHeader;
    private CheckBox cbCheckedAll;
    private String vehicleId;
    /**
     * Set while initCheckAll changes the select-all box itself, so onCheckedChanged can tell that
     * apart from a user tap.
     */
    private boolean isAutoCheckAll = false;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, which fits in an int before it is widened to long.
     */
    private static final long MAX_SIZE = 50 * 1024 * 1024;//上传文件最大50M
    /**
     * The item whose upload is in progress; the observer and the API callbacks read it to set its
     * status, so it is set before doUpload starts.
     */
    private ItemMedia currentUploadMedia;//当前正在上传的多媒体文件

    /**
     * filePath may name any file in the target directory; only its parent directory is used.
     */
    public static void start(Context context, String vehicleId, String filePath) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra(KEY_VEHICLEID, vehicleId);
        intent.putExtra(KEY_FILE_PATH, filePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        setTitle(R.string.activity_media);
    }

    @Override
    protected void initView() {
        tvHeader = findViewById(R.id.tv_header);
        cbCheckedAll = findViewById(R.id.cb_checked_all);
        cbCheckedAll.setOnCheckedChangeListener(this);
        tvCheckNum = findViewById(R.id.tv_check_num);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The activity itself handles the upload button in onClick.
        findViewById(R.id.btn_upload).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            vehicleId = bundle.getString(KEY_VEHICLEID);
            String filePath = bundle.getString(KEY_FILE_PATH);
            // Without extras vehicleId stays null and no list or adapter is created, and
            // initCheckNum still runs and shows 0/0.
            initFileList(filePath);
        }
        initCheckNum();//初始化多媒体文件选择数目
    }

    private void initFileList(String filePath) {
        String parentPath = FileUtil.getFileParentPath(filePath);//文件的父目录
        // A null parent leaves the header, list and adapter unset, and every later method treats a
        // null mList as an empty selection.
        if (parentPath != null) {
            tvHeader.setText(getString(R.string.media_path_dir, parentPath));
            mList = FileUtil.getFileList(parentPath);
            if (mList != null) {
                mAdapter = new MediaAdapter(this, mList, this);
                mRecyclerView.setAdapter(mAdapter);
            }
        }
    }

    /** 初始化“全选”*/
    private void initCheckAll() {
        // Brings the select-all box into line with the items: it is checked only when the list is
        // non-empty and every item is checked, e.g. 3 of 3 gives true, while 2 of 3 or 0 of 0
        // gives false.
        if (mList != null) {
            int size = mList.size();
            int checkedNum = 0;//已选中数目
            for (ItemMedia media : mList) {
                if (media.isMediaChecked()) {
                    checkedNum++;
                }
            }
            // setChecked fires onCheckedChanged; without this flag, unchecking one item of a fully
            // checked list would clear the box, and the listener would then uncheck every item.
            isAutoCheckAll = true;
            cbCheckedAll.setChecked(size != 0 && size == checkedNum);
            isAutoCheckAll = false;
        }
    }

    /** 初始化多媒体文件选择数目  */
    private void initCheckNum() {
        int size = 0, checkedNum = 0;
        if (mList != null) {
            size = mList.size();
            for (ItemMedia media : mList) {
                if (media.isMediaChecked()) {
                    checkedNum++;
                }
            }
        }
        // Shown as checked/total, e.g. "2/5".
        tvCheckNum.setText(getString(R.string.media_check_num, checkedNum + "/" + size));

        // This runs on every selection change, so failed items become eligible again at the next
        // upload press.
        setUploadFailed2UploadedDefault();
    }

    /** 将上次上传文件时检查到为上传失败的文件的上传状态置为默认状态，让下次切换上传文件时再次检查是否为上传失败的文件  */
    private void setUploadFailed2UploadedDefault() {
        if (mList != null) {
            for (ItemMedia media : mList) {
                if (UPLOADED_FAIL == media.getMediaUploaded()) {
                    media.setMediaUploaded(UPLOADED_DEFAULT);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, long itemId, Object value) {
        // Toggles the tapped item, then refreshes the rows, the select-all box and the counter in
        // that order; positions beyond the list are ignored.
        if (mList != null && position < mList.size()) {
            ItemMedia media = mList.get(position);
            boolean checked = media.isMediaChecked();
            media.setMediaChecked(!checked);

            notifyRecyclerView();
            initCheckAll();//初始化“全选”
            initCheckNum();//初始化多媒体文件选择数目
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (isAutoCheckAll) {//自动切换checked状态，不触发其onCheckedChanged()事件
            return;
        }
        if (mList != null) {
            // A user tap on select-all copies its state to every item.
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setMediaChecked(isChecked);
            }
            notifyRecyclerView();
            initCheckNum();//初始化多媒体文件选择数目
        }
    }

    private void notifyRecyclerView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** 上传按钮回调事件 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload://上传
                // One press starts one chain, which ends when getUploadMedia finds no checked item
                // still at default status.
                if (onVerify()) {
                    reqUploadCheckedFile();
                }
                break;
            default:
                break;
        }
    }

    /** 是否满足上传条件 */
    @Override
    protected boolean onVerify() {
        //必须选择多媒体文件
        if (!isHaveChecked()) {
            showToast(R.string.media_check_file);
            return false;
        }
        //引导用户不满足上传
        if (app.isGuide()) {
            showToast(R.string.media_guide_toast);
            return false;
        }
        // The base check runs only after both local checks pass.
        return super.onVerify();
    }

    /** 是否有文件被选择*/
    private boolean isHaveChecked() {
        if (mList == null) {
            return false;
        }
        for (ItemMedia media : mList) {
            if (media.isMediaChecked()) {
                return true;
            }
        }
        return false;
    }

    /** 获取需要上传的多媒体文件,未上传的文件*/
    private ItemMedia getUploadMedia() {
        // Returns the first item in list order that is checked and still at default status, or
        // null, which ends the chain.
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                ItemMedia media = mList.get(i);
                if (media.isMediaChecked() && media.getMediaUploaded() == UPLOADED_DEFAULT) {
                    return media;
                }
            }
        }
        return null;
    }

    /** 上传选中文件*/
    private void reqUploadCheckedFile() {
        ItemMedia media = getUploadMedia();//获取需要上传的多媒体文件,未上传的文件
        if (media != null) {
            String filePath = media.getMediaPath();//文件路径
            File file = new File(filePath);
            // A missing or oversized file is marked failed and ends this pass without moving on to
            // the other checked files; they wait for the next press.
            if (!file.exists()) {//文件不存在
                showToast(getString(R.string.media_error_file_path, filePath));
                media.setMediaUploaded(UPLOADED_FAIL);
                notifyRecyclerView();
                return;
            }
            // Name and size are stored on the item because reqFileUploadApi later sends them to
            // the server.
            long fileSize = file.length();
            media.setFileName(file.getName());
            media.setFileSize(fileSize);

            if (fileSize > MAX_SIZE) {//最大限制不能超过50M
                showToast(getString(R.string.media_error_too_big, FileUtil.getFileSize(MAX_SIZE)));
                media.setMediaUploaded(UPLOADED_FAIL);
                notifyRecyclerView();
                return;
            }

            upload2Ftp(media);//文件上传到FTP
        }
    }

    /** 文件上传到FTP */
    private void upload2Ftp(ItemMedia media) {
        UInfo uInfo = app.getuInfo();
        // Without user info the upload does nothing and the chain stops.
        if (uInfo == null || media == null) {
            return;
        }
        String uID = uInfo.uid;
        this.currentUploadMedia = media;
        String filePath = media.getMediaPath();
        // 文件上传
        progressDialog.show(0, 100);
        RequestUpload requestUpload = new RequestUpload(uID, vehicleId, filePath);
        requestUpload.doUpload(getObserver());//上传到FTP观察模式
    }

    /**
     * Subscription of the current upload, kept so onDestroy can dispose it; each new upload
     * overwrites it.
     */
    private Disposable disposable;
    /** 上传到FTP观察模式  */
    private Observer<Long> getObserver() {
        return new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogU.i(TAG, "getObserver-->onSubscribe");
                MediaActivity.this.disposable = d;
            }
            @Override
            public void onNext(Long value) {
                LogU.i(TAG, "getObserver-->onNext==" + value);
                // Values up to 100 are progress out of 100; any larger value is treated as a
                // failure code and shown in the dialog, e.g. 57 moves the bar to 57, while 101
                // ends the upload as failed.
                if (value <= 100) {//文件上传进行中
                    progressDialog.show(value.intValue(), 100);
                } else {//文件上传失败
                    progressDialog.dismiss();
                    uploadFailed();//文件上传失败
                    showDialog(value);
                }
            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                LogU.i(TAG, "getObserver-->onError");
                progressDialog.dismiss();
                uploadFailed();//文件上传失败
                // A thrown error is reported with the fixed code 1000, which lies outside the
                // progress range.
                showDialog(1000L);
            }
            @Override
            public void onComplete() {
                LogU.i(TAG, "getObserver-->onComplete");
                //文件上传成功
                progressDialog.dismiss();
                // A finished file transfer does not mark success by itself; the item becomes
                // UPLOADED_SUCCESS only after the file API answers in onSuccess.
                reqFileUploadApi();
            }

            /** 文件上传失败 */
            private void uploadFailed() {
                if (MediaActivity.this.currentUploadMedia != null) {
                    currentUploadMedia.setMediaUploaded(UPLOADED_FAIL);
                    notifyRecyclerView();
                }
            }

            /** 文件上传失败，显示弹窗  */
            private void showDialog(Long message) {
                NoticeDialog.Builder builder = new NoticeDialog.Builder(MediaActivity.this);
                builder.setMessage(getString(R.string.media_error_ftp, message + ""));
                builder.setPositiveButton(null);
                builder.create().show();
            }
        };
    }

    /** 请求文件上传接口 */
    private void reqFileUploadApi() {
        // Sends the name and size recorded in reqUploadCheckedFile; the result arrives in
        // onSuccess or onFailure.
        UInfo uInfo = app.getuInfo();
        if (uInfo == null || currentUploadMedia == null) {
            return;
        }
        String uID = uInfo.uid;
        progressDialog.show();
        String fileName = currentUploadMedia.getFileName();//文件名
        String fileSize = currentUploadMedia.getFileSize() + "";//文件大小
        //文件上传接口请求
        request = Api.reqFileUpload(this, uID, vehicleId, fileName, fileSize);
    }

    /** API接口处理 */
    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        progressDialog.dismiss();
        // The status change and the next upload run on the UI thread because they touch the
        // adapter; calling reqUploadCheckedFile here moves the chain on to the next item. Other
        // API ids only dismiss the dialog.
        runOnUiThread(() -> {
            if (Api.ID_FILE_UPLOAD.equals(apiId)) {//文件上传接口
                if (currentUploadMedia != null) {
                    currentUploadMedia.setMediaUploaded(UPLOADED_SUCCESS);
                    notifyRecyclerView();
                    reqUploadCheckedFile();
                }
            }
        });

        return true;
    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {
        // On failure the item keeps its default status, so the chain stops and getUploadMedia
        // picks the same item at the next press.
        progressDialog.dismiss();
        return super.onFailure(apiId, reqJson, resp, code, message, args);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops further upload events from reaching the observer once the activity is
        // gone.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
