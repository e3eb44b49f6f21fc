/*
 * Shows a vehicle's numbered time periods in one list, either track periods or video recordings,
 * and opens the map or the video player for the tapped row. initView reads the KEY_FROM extra to
 * pick the mode, then builds mList from the passed ItemTrack or ItemVideo list (or from
 * HomeViewModel in guide mode) and attaches the matching adapter, with this activity as the row
 * click listener. onItemClick routes through next(): tracks open MapActivity with that row's
 * coordinates, and videos first send a file upload status request. onSuccess then starts the
 * player with the videoUrl stored when that request was made.
 */
package com.elronex.carconnect.biz.vehicle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseRViewHolder;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.map.MapActivity;
import com.elronex.carconnect.biz.vehicle.adapter.VehiclePeriodAdapter;
import com.elronex.carconnect.biz.vehicle.adapter.VehiclePeriodVideoAdapter;
import com.elronex.carconnect.biz.vehicle.item.ItemPeriod;
import com.elronex.carconnect.biz.vehicle.item.ItemTrack;
import com.elronex.carconnect.biz.vehicle.item.ItemVideo;
import com.elronex.carconnect.biz.video.VideoActivity;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.net.resp.UInfo;
import com.elronex.carconnect.vm.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

public class VehiclePeriodActivity extends BizActivity implements BaseRViewHolder.OnItemClickListener {
    private RecyclerView rView;
    private List<ItemPeriod> mList;
    /**
     * Kept after initView so startMap can fetch the coordinates of the tapped row by the same
     * index used in mList.
     */
    private ArrayList<ItemTrack> itemTracks;
    private ArrayList<ItemVideo> itemVideos;
    private int fromActivity;
    private String vehicleId;
    /**
     * Set by reqFileUploadStatus before the request goes out and read by startPlayer, so the URL
     * of the last requested video is the one that gets played.
     */
    private String videoUrl;
    private ArrayList<LatLng> latLngs;

    /**
     * Carries no KEY_LIST extra, so initView can only build a list for it through the guide
     * branch.
     */
    public static void startGuide(Context from, int fromActivity, String vehicleId) {
        Intent starter = new Intent(from, VehiclePeriodActivity.class);
        starter.putExtra(KEY_FROM, fromActivity);
        starter.putExtra(KEY_VEHICLEID, vehicleId);
        from.startActivity(starter);
    }

    /**
     * initView reads KEY_LIST back as ItemTrack only when fromActivity is FROM_MAP, so
     * fromActivity must match the list type passed here.
     */
    public static void startTrack(Context from, int fromActivity, String vehicleId, ArrayList<ItemTrack> itemTracks) {
        Intent starter = new Intent(from, VehiclePeriodActivity.class);
        starter.putExtra(KEY_FROM, fromActivity);
        starter.putExtra(KEY_VEHICLEID, vehicleId);
        starter.putParcelableArrayListExtra(KEY_LIST, itemTracks);

        from.startActivity(starter);
    }

    /**
     * The list is read back as ItemVideo only when fromActivity is FROM_VIDEO_HISTORY.
     */
    public static void startVideo(Context from, int fromActivity, String vehicleId, ArrayList<ItemVideo> itemVideos) {
        Intent starter = new Intent(from, VehiclePeriodActivity.class);
        starter.putExtra(KEY_FROM, fromActivity);
        starter.putExtra(KEY_VEHICLEID, vehicleId);
        starter.putParcelableArrayListExtra(KEY_LIST, itemVideos);

        from.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_period);
    }

    @Override
    protected void initView() {
        rView = findViewById(R.id.recycler_view);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromActivity = extras.getInt(KEY_FROM);
            vehicleId = extras.getString(KEY_VEHICLEID);
            switch (fromActivity) {
                case VehiclePagerActivity.FROM_MAP:
                    setTitle(R.string.activity_track);
                    // In guide mode the guide list is already attached, so the early return skips
                    // reading KEY_LIST entirely.
                    if (initListWithGuide()) {
                        return;
                    }
                    itemTracks = extras.getParcelableArrayList(KEY_LIST);
                    initListWithItemTracks(itemTracks);
                    break;
                case VehiclePagerActivity.FROM_VIDEO_HISTORY:
                    setTitle(R.string.activity_video_history);
                    if (initListWithGuide()) {
                        return;
                    }
                    itemVideos = extras.getParcelableArrayList(KEY_LIST);
                    initListWithItemVideos(itemVideos);
                    break;
            }
        }
    }

    /**
     * Returns the guide flag so the caller knows whether a list was already built; when false,
     * mList and the adapter are left untouched.
     */
    private boolean initListWithGuide() {
        boolean guide = app.isGuide();
        if (guide) {
            mList = HomeViewModel.getPeriodList();
            // The literal 1 selects the track adapter; any other value gets the video adapter.
            if (fromActivity == 1) {
                initPeriodView();
            } else {
                initPeriodVideoView();
            }
        }
        return guide;
    }

    /**
     * Rows are numbered from one: the track at index 0 becomes period "1". The start and end come
     * from that track's sTime and eTime.
     */
    private void initListWithItemTracks(ArrayList<ItemTrack> itemTracks) {
        mList = new ArrayList<>();
        for (int i = 0, size = itemTracks.size(); i < size; i++) {
            ItemTrack itemTrack = itemTracks.get(i);
            ItemPeriod periodItem = new ItemPeriod();
            periodItem.setPeriodNum("" + (i + 1));
            periodItem.setPeriodStart(itemTrack.getsTime());
            periodItem.setPeriodEnd(itemTrack.geteTime());
            mList.add(periodItem);
        }
        initPeriodView();
    }

    /**
     * Start and end both hold the single video time, and the name gets getVideoNameTime, which is
     * the text the video adapter shows.
     */
    private void initListWithItemVideos(ArrayList<ItemVideo> itemVideos) {
        mList = new ArrayList<>();
        for (int i = 0, size = itemVideos.size(); i < size; i++) {
            ItemVideo itemVideo = itemVideos.get(i);
            ItemPeriod periodItem = new ItemPeriod();
            periodItem.setPeriodNum("" + (i + 1));
            periodItem.setPeriodStart(itemVideo.getVideoTime());
            periodItem.setPeriodEnd(itemVideo.getVideoTime());
            periodItem.setPeriodName(itemVideo.getVideoNameTime());
            mList.add(periodItem);
        }
        initPeriodVideoView();
    }

    private void initPeriodView() {
        // Passing this as the listener routes every row click back to onItemClick.
        VehiclePeriodAdapter periodAdapter = new VehiclePeriodAdapter(mList, this);
        rView.setAdapter(periodAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rView.setLayoutManager(layoutManager);
    }

    private void initPeriodVideoView() {
        VehiclePeriodVideoAdapter periodVideoAdapter = new VehiclePeriodVideoAdapter(mList, this);
        rView.setAdapter(periodVideoAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rView.setLayoutManager(layoutManager);
    }

    @Override
    public void onItemClick(View v, int pos, long id, Object tag) {
        // pos indexes mList, which is built in the same order as itemTracks or itemVideos, so the
        // same pos later selects the matching source item.
        ItemPeriod itemPeriod = mList.get(pos);

        next(pos, itemPeriod.getPeriodStart(), itemPeriod.getPeriodEnd());

    }

    private void next(int pos, String sTime, String eTime) {
        // The guide check runs first; the real map or request path only runs when guide mode is
        // off.
        switch (fromActivity) {
            case VehiclePagerActivity.FROM_MAP:
                if (!startMapGuide(sTime, eTime)) {
                    startMap(pos, sTime, eTime);
                }
                break;
            case VehiclePagerActivity.FROM_VIDEO_HISTORY:
                if (!startPlayerGuide()) {
                    reqFileUploadStatus(pos);
                }
                break;
        }
    }

    private boolean startMapGuide(String sTime, String eTime) {
        boolean guide = app.isGuide();
        if (guide) {
            // Guide mode opens the map with an empty coordinate list, so only the period times are
            // passed on.
            MapActivity.start(this, sTime, eTime, new ArrayList<>());
        }
        return guide;
    }

    private boolean startPlayerGuide() {
        boolean guide = app.isGuide();
        if (guide) {
            startPlayer();
        }
        return guide;
    }

    private void startMap(int pos, String sTime, String eTime) {
        // itemTracks is null when the list came from the guide branch; a null list or an
        // out-of-range pos opens nothing.
        if (itemTracks != null && pos < itemTracks.size()) {
            MapActivity.start(this, sTime, eTime, itemTracks.get(pos).getLatLngs());
        }
    }

    private void startPlayer() {
        VideoActivity.start(this, fromActivity, videoUrl);
    }

    private void reqFileUploadStatus(int pos) {
        // Nothing happens unless the video exists at pos and user info is available. The uid comes
        // from that user info.
        if (itemVideos != null && pos < itemVideos.size()) {
            ItemVideo itemVideo = itemVideos.get(pos);
            UInfo uInfo = app.getuInfo();
            if (uInfo != null && itemVideo != null) {
                String uid = uInfo.uid;
                videoUrl = itemVideo.getVideoUrl();
                // The progress dialog stays up until onSuccess or onFailure dismisses it.
                progressDialog.show();
                request = Api.reqFileUploadStatus(this, uid, vehicleId, Api.STATUS_CHECK_VIDEO, videoUrl);
            }
        }
    }

    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        progressDialog.dismiss();
        startPlayer();
        return true;
    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {
        // The dialog is dismissed before the base class handles the failure, so it cannot stay on
        // screen after an error.
        progressDialog.dismiss();
        return super.onFailure(apiId, reqJson, resp, code, message, args);
    }
}
