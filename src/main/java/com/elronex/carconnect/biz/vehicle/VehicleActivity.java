/*
 * Lists the user's vehicles, lets the user pick the selected one, and opens add and remove flows.
 * The starting selection comes in through KEY_POSITION and is sent back with RESULT_OK on back
 * press. The list is a copy of the app's list, and each removal updates both. Removal runs adapter
 * remove listener → confirm dialog → reqUnbinding → onSuccess → success, which deletes the row and
 * shifts the selection. Clicking at or past the last index opens VehicleAddActivity, and an OK
 * result from it rebuilds the list.
 */
package com.elronex.carconnect.biz.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseRViewHolder;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.vehicle.adapter.VehicleAdapter;
import com.elronex.carconnect.biz.vehicle.item.ItemVehicle;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.net.resp.UInfo;
import com.elronex.carconnect.widget.NoticeDialog;

import java.util.ArrayList;
import java.util.List;

public class VehicleActivity extends BizActivity implements BaseRViewHolder.OnItemClickListener {
    public static final int REQUEST_CODE_ADD = 101;

    public static final String KEY_POSITION = "KEY_POSITION";

    /**
     * Index of the selected vehicle, 0 by default; it is returned to the caller.
     */
    private int vehiclePosition = 0;
    private RecyclerView rViewVehicle;
    private List<ItemVehicle> mList;
    private VehicleAdapter mAdapter;

    public static void start(Activity activity, int vehiclePosition, int requestCode) {
        Intent starter = new Intent(activity, VehicleActivity.class);
        starter.putExtra(KEY_POSITION, vehiclePosition);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);
        setTitle(R.string.activity_vehicle);
    }

    @Override
    protected void initView() {
        rViewVehicle = findViewById(R.id.recycler_view_vehicle);
        rViewVehicle.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void initData() {
        // getInt returns 0 when the extra is absent, so the selection then stays at the first
        // vehicle.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            vehiclePosition = bundle.getInt(KEY_POSITION);
        }

        init();
    }

    private void init() {
        initTvRight1();
        initVehicleViewPager();
    }

    /**
     * The header button toggles the adapter's remove mode. Its label follows setRemoveVisible's
     * return value.
     */
    private void initTvRight1() {
        tvRight1.setVisibility(View.VISIBLE);
        tvRight1.setText(R.string.vehicle_remove_do);

        tvRight1.setOnClickListener(v -> {
            if (mAdapter != null) {
                if (mAdapter.setRemoveVisible()) {
                    tvRight1.setText(R.string.vehicle_remove_ok);
                } else {
                    tvRight1.setText(R.string.vehicle_remove_do);
                }
            }
        });
    }

    private void initVehicleViewPager() {
        initVehicleView(getVehicleList());
    }

    /**
     * Copies the list so that removals from mList don't alter the app's list directly; success
     * updates that list separately through removeVehicle. Returns null when the app has no list,
     * and the adapter then receives null.
     */
    private List<ItemVehicle> getVehicleList() {
        List<ItemVehicle> sList = app.getVehicleList();
        return sList != null ? new ArrayList<>(sList) : null;
    }

    /**
     * Each call builds a new adapter from a fresh copy and keeps the current vehiclePosition, so
     * init() after an add shows the new vehicle.
     */
    private void initVehicleView(List<ItemVehicle> mList) {
        this.mList = mList;
        mAdapter = new VehicleAdapter(mList, this, vehiclePosition);
        rViewVehicle.setAdapter(mAdapter);
        mAdapter.setOnItemRemoveListener((v, position, id, item) -> showDialogRemove(position));
    }

    @Override
    public void onItemClick(View v, int position, long id, Object item) {
        // With three items, positions 0 and 1 change the selection, while position 2, or any click
        // when the list is null, opens the add screen.
        if (mList == null || position >= mList.size() - 1) {
            VehicleAddActivity.startActivityForResult(this, REQUEST_CODE_ADD);
        } else {
            vehiclePosition = position;
            mAdapter.setVehiclePosition(vehiclePosition);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Index waiting for the server to confirm removal; -1 means none.
     */
    private int positionRemove = -1;

    private void showDialogRemove(final int position) {
        if (mList != null && position < mList.size()) {
            String msg = getString(R.string.vehicle_remove_msg, mList.get(position).getVehicleNum());
            NoticeDialog.Builder builder = new NoticeDialog.Builder(this);
            builder.setTitle(R.string.vehicle_remove_title);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> reqUnbinding(position));
            builder.setNegativeButton(R.string.dialog_cancel, null);
            builder.create().show();
        }
    }

    private void reqUnbinding(int position) {
        UInfo uInfo = app.getuInfo();
        // Without user info or a valid index, nothing happens and no progress dialog appears.
        if (uInfo != null && mList != null && position < mList.size()) {
            String uid = uInfo.uid;
            String vehicleId = mList.get(position).getVehicleId();
            positionRemove = position;
            progressDialog.show();
            request = Api.reqUnbinding(this, uid, vehicleId);
        }

    }

    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        progressDialog.dismiss();
        // success touches the list and the adapter, so it is posted to the UI thread.
        runOnUiThread(() -> success(respJson));
        return true;
    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {
        progressDialog.dismiss();
        return super.onFailure(apiId, reqJson, resp, code, message, args);
    }

    private void success(String result) {
        if (mList == null || positionRemove <= -1 || positionRemove >= mList.size() || mAdapter == null) {
            return;
        }
        mList.remove(positionRemove);
        app.removeVehicle(positionRemove);
        //移除项在选中项之前或就是选中项时, 选中位置前移一位
        if (positionRemove <= vehiclePosition && vehiclePosition != 0) {
            vehiclePosition = vehiclePosition - 1;
            mAdapter.setVehiclePosition(vehiclePosition);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the add request is handled. On OK, init() also resets the header label to its
        // not-removing text.
        switch (requestCode) {
            case REQUEST_CODE_ADD:
                if (resultCode == RESULT_OK) {
                    init();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity. Only back press sets it here.
        setVehiclePosition();
        super.onBackPressed();
    }

    private void setVehiclePosition() {
        Intent intent = new Intent();
        intent.putExtra(KEY_POSITION, vehiclePosition);
        setResult(RESULT_OK, intent);
    }
}
