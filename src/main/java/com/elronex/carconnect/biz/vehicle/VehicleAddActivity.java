/*
 * Collects a vehicle id, number and brand, and binds them to the current user through the server.
 * On submit, onVerify requires all three trimmed fields to be non-empty before reqBinding sends
 * them with the user's uid. On success the vehicle is added to the app's list, RESULT_OK is
 * returned, the screen finishes, and SuccessActivity opens. VehicleActivity rebuilds its list on
 * that OK result.
 */
package com.elronex.carconnect.biz.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.SuccessActivity;
import com.elronex.carconnect.biz.vehicle.item.ItemVehicle;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.net.resp.UInfo;

public class VehicleAddActivity extends BizActivity {

    private EditText etVehicleId;
    private EditText etVehicleNum;
    private EditText etVehicleBrand;

    /**
     * Trimmed values are captured by onVerify and reused by reqBinding and addOne, so the request
     * and the locally stored vehicle match.
     */
    private String strVehicleId;
    private String strVehicleNum;
    private String strVehicleBrand;

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, VehicleAddActivity.class);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_add);
        setTitle(R.string.activity_vehicle_add);
    }

    @Override
    protected void initView() {
        etVehicleId = findViewById(R.id.et_vehicle_id);
        etVehicleNum = findViewById(R.id.et_vehicle_num);
        etVehicleBrand = findViewById(R.id.et_vehicle_brand);

        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super runs first so the base class can still handle its own views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                if (onVerify()) {
                    reqBinding();
                }
                break;
        }
    }

    @Override
    protected boolean onVerify() {
        // Checks run in order id, number, brand, and the first empty one shows its toast and
        // stops. Text of only spaces counts as empty after trim.
        strVehicleId = etVehicleId.getText().toString().trim();
        strVehicleNum = etVehicleNum.getText().toString().trim();
        strVehicleBrand = etVehicleBrand.getText().toString().trim();

        if (TextUtils.isEmpty(strVehicleId)) {
            showToast(R.string.vehicle_add_toast_id);
            return false;
        }

        if (TextUtils.isEmpty(strVehicleNum)) {
            showToast(R.string.vehicle_add_toast_num);
            return false;
        }

        if (TextUtils.isEmpty(strVehicleBrand)) {
            showToast(R.string.vehicle_add_toast_brand);
            return false;
        }

        return super.onVerify();
    }

    private void reqBinding() {
        UInfo uInfo = app.getuInfo();
        // Without user info the submit does nothing and no progress dialog appears.
        if (uInfo != null) {
            String uid = uInfo.uid;
            progressDialog.show();
            request = Api.reqBinding(this, uid, strVehicleId, strVehicleNum, strVehicleBrand);
        }
    }

    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        progressDialog.dismiss();
        runOnUiThread(() -> success(respJson));
        return true;
    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {
        progressDialog.dismiss();
        return super.onFailure(apiId, reqJson, resp, code, message, args);
    }

    private void success(String result) {
        // The vehicle is added to the app list before the result is set, so VehicleActivity's
        // rebuild on RESULT_OK includes it.
        addOne();

        setResult(RESULT_OK);
        finish();
        // finish() doesn't end this method, so SuccessActivity still starts after the screen is
        // marked to close.
        SuccessActivity.start(this, SuccessActivity.FROM_VEHICLEADD);
    }

    private void addOne() {
        ItemVehicle vehicle = new ItemVehicle();
        vehicle.setVehicleId(strVehicleId);
        vehicle.setVehicleNum(strVehicleNum);
        vehicle.setVehicleBrand(strVehicleBrand);
        app.addVehicle(vehicle);
    }
}
