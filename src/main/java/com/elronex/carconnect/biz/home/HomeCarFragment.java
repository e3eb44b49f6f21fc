/*
 * Shows the selected vehicle from the app's shared vehicle list on the home screen, with an
 * advertising pager above it and buttons for the vehicle, video and map screens. initView binds
 * the views, and initData fills them from the list entry at vehiclePosition; initHomeInfo is where
 * the vehicle fields are written. Button clicks and a bus id passed in the fragment arguments both
 * go through enterBus, which sends a logged-out user to login first. When the vehicle picker
 * returns a different vehicle, its condition is cleared and requested again, and success redraws
 * it once the reply arrives.
 */
package com.elronex.carconnect.biz.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseFragment;
import com.elronex.carconnect.biz.home.item.ItemPage;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.map.MapActivity;
import com.elronex.carconnect.biz.vehicle.VehicleActivity;
import com.elronex.carconnect.biz.vehicle.VehiclePagerActivity;
import com.elronex.carconnect.biz.vehicle.item.ItemVehicle;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.net.resp.BusInfo;
import com.elronex.carconnect.net.resp.UInfo;
import com.elronex.carconnect.net.resp.VCondition;
import com.elronex.carconnect.util.MapUtil;
import com.elronex.carconnect.vm.HomeViewModel;
import com.elronex.carconnect.widget.RunViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeCarFragment extends BaseFragment {

    /**
     * Request code given to VehicleActivity and matched in onActivityResult to recognise the
     * vehicle picker's reply.
     */
    private static final int REQUEST_CODE_VEHICLE = 100;

    /**
     * Index into the app's vehicle list of the shown vehicle; it starts at the first entry and is
     * replaced by the picker's result.
     */
    private int vehiclePosition = 0;

    private TextView tvVehicleBrand;
    private TextView tvVehicleNum;
    private TextView tvVehicleId;
    private TextView tvVehicleMileage;
    private TextView tvVehicleOnoff;
    private TextView tvVehicleLocation;

    /**
     * Coordinates and resolved address of the shown vehicle, kept so the location button can hand
     * them to MapActivity; the address is filled in through a callback and may lag behind the
     * coordinates.
     */
    private String locationLatitude;
    private String locationLongitude;
    private String locationAddress;

    /**
     * Read from the app object in initData and after the picker returns; a null or empty list
     * blocks every action except opening the vehicle picker.
     */
    private List<ItemVehicle> mListVehicle;
    /**
     * The list entry being shown; success writes the fetched conditions into this same object.
     */
    private ItemVehicle vehicleSelect;
    /**
     * Makes onStart act on the argument bus id only the first time the fragment starts, not on
     * every return to the screen.
     */
    private boolean isFirstInHome = true;

    @Override
    protected int getLayoutId() {
        return R.layout.home_car_fragment;
    }

    @Override
    public void initView() {
        List<ItemPage> listPage = HomeViewModel.getPageList();
        initPagerViews(listPage);

        tvVehicleBrand = findViewById(R.id.tv_vehicle_brand);
        tvVehicleNum = findViewById(R.id.tv_vehicle_num);
        tvVehicleId = findViewById(R.id.tv_vehicle_id);
        tvVehicleMileage = findViewById(R.id.tv_vehicle_mileage);
        tvVehicleOnoff = findViewById(R.id.tv_vehicle_onoff);
        tvVehicleLocation = findViewById(R.id.tv_vehicle_location);

        findViewById(R.id.btn_vehicle).setOnClickListener(this);
        findViewById(R.id.btn_video_real).setOnClickListener(this);
        findViewById(R.id.btn_video_history).setOnClickListener(this);
        findViewById(R.id.btn_map_location).setOnClickListener(this);
        findViewById(R.id.btn_map_track).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Only the entry at vehiclePosition is shown; with a null or empty list nothing is written
        // and the layout's own texts stay.
        mListVehicle = app.getVehicleList();
        if (mListVehicle != null && mListVehicle.size() > 0) {
            vehicleSelect = mListVehicle.get(vehiclePosition);
            initHomeInfo(vehicleSelect);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFirstInHome) {
            isFirstInHome = false;
            Bundle bundle = getArguments();
            if (bundle != null) {
                // getInt returns 0 when the key is absent, and enterBus ignores 0, so a bundle
                // without a bus id opens nothing.
                int idBus = bundle.getInt(LoginActivity.KEY_ID_BUS);
                enterBus(idBus);
            }
        }
    }

    /**
     * A null item blanks all six fields with "--"; an item without conditions keeps brand, number
     * and id but blanks mileage, status and location.
     */
    private void initHomeInfo(ItemVehicle item) {
        if (item != null) {
            tvVehicleBrand.setText(item.getVehicleBrand());
            tvVehicleNum.setText(item.getVehicleNum());
            tvVehicleId.setText(item.getVehicleId());
            List<VCondition> listVCondition = item.getvCondition();
            if (listVCondition != null && listVCondition.size() > 0) {
                // Only the first condition entry is displayed; for example a mileage of 1234 shows
                // as "1234km".
                VCondition vCondition = listVCondition.get(0);
                if (vCondition != null) {
                    tvVehicleMileage.setText(vCondition.mileage + "km");
                    String onlineStatus = vCondition.onlineStatus;
                    // Status "1" means online; any other value, null included, shows offline.
                    if ("1".equals(onlineStatus)) {
                        tvVehicleOnoff.setText(R.string.home_vehicle_online);
                    } else {
                        tvVehicleOnoff.setText(R.string.home_vehicle_offline);
                    }
                    locationLatitude = vCondition.lat;
                    locationLongitude = vCondition.lon;
                    // The coordinates are stored at once, but locationAddress and the location
                    // text change only when MapUtil calls back with the address.
                    MapUtil.getAddress(mActivity, locationLatitude, locationLongitude,
                            address -> {
                                locationAddress = address;
                                tvVehicleLocation.setText(address);
                            });
                }
            } else {
                setTextEmpty(false);
            }
        } else {
            setTextEmpty(true);
        }
    }

    /**
     * isSetBrandId chooses whether the identity fields are cleared too, so a vehicle without
     * conditions keeps its brand, number and id.
     */
    private void setTextEmpty(boolean isSetBrandId) {
        if (isSetBrandId) {
            tvVehicleBrand.setText("--");
            tvVehicleNum.setText("--");
            tvVehicleId.setText("--");
        }
        tvVehicleMileage.setText("--");
        tvVehicleOnoff.setText("--");
        tvVehicleLocation.setText("--");
    }

    private void initPagerViews(List<ItemPage> listPage) {
        RunViewPager mViewPager = findViewById(R.id.view_pager_ad);
        // With a null or empty page list the pager gets no views.
        if (listPage != null && listPage.size() > 0) {
            List<View> listViews = getPagerViews(listPage);
            mViewPager.setViewPagerViews(listViews, (adapterView, view, i, l) -> {
                ItemPage item = listPage.get(i);
                item.getItemId();
                item.getItemName();
                item.getItemGoUrl();
            });
        }
    }

    /**
     * One full-size image view per page, each starting with the shared default advert drawable.
     */
    private List<View> getPagerViews(List<ItemPage> listPage) {
        Resources res = getResources();
        Drawable defDrawable = res.getDrawable(R.drawable.img_ad_1);
        List<View> listViews = new ArrayList<>();
        for (int i = 0; i < listPage.size(); i++) {
            ItemPage itemPage = listPage.get(i);
            ImageView imageView = new ImageView(mActivity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(defDrawable);

            String imgUrl = itemPage.getItemImageUrl();
            // A local resource is tried only when the page has no image URL; pages with a URL keep
            // the default drawable here.
            if (TextUtils.isEmpty(imgUrl)) {
                int imgLocResId = itemPage.getItemImageResId();
                if (imgLocResId != 0 && imgLocResId != -1) {//Resource Id 为0或者-1可能会crash
                    // getDrawable throws for an id that is not a drawable resource, so a failure
                    // falls back to the default image instead of aborting the pager.
                    try {
                        Drawable drawable = res.getDrawable(imgLocResId);
                        imageView.setImageDrawable(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                        imageView.setImageDrawable(defDrawable);
                    }
                } else {
                    imageView.setImageDrawable(defDrawable);
                }
            }
            listViews.add(imageView);
        }
        return listViews;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        // The clicked view's id is used as the action code, the same kind of value onStart reads
        // from the arguments under LoginActivity's bus key.
        enterBus(viewId);
    }

    /**
     * 0 means no action. A logged-out user goes to LoginActivity with the code; a logged-in user
     * can always open the vehicle picker, while the video and map actions need at least one
     * vehicle and otherwise show the add-vehicle prompt.
     */
    private void enterBus(int viewId) {
        if (viewId == 0) {
            return;
        }
        if (app.isLogin()) {
            if (viewId == R.id.btn_vehicle) {
                VehicleActivity.start(mActivity, vehiclePosition, REQUEST_CODE_VEHICLE);
            } else {
                if (mListVehicle == null || mListVehicle.size() == 0) {
                    showToast(R.string.home_vehicle_add);
                    return;
                }
                switch (viewId) {
                    case R.id.btn_video_real:
                        VehiclePagerActivity.start(mActivity, VehiclePagerActivity.FROM_VIDEO_REAL);
                        break;
                    case R.id.btn_video_history:
                        VehiclePagerActivity.start(mActivity, VehiclePagerActivity.FROM_VIDEO_HISTORY);
                        break;
                    case R.id.btn_map_location:
                        // Passes the stored coordinates and the last resolved address, which is
                        // still null if MapUtil has not answered yet.
                        MapActivity.start(mActivity, locationLatitude, locationLongitude, locationAddress);
                        break;
                    case R.id.btn_map_track:
                        VehiclePagerActivity.start(mActivity, VehiclePagerActivity.FROM_MAP);
                        break;
                }
            }
        } else {
            LoginActivity.start(mActivity, viewId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply without data leaves the shown vehicle and vehiclePosition unchanged.
        if (requestCode == REQUEST_CODE_VEHICLE && data != null) {
            // A missing extra falls back to position 0, the first vehicle.
            vehiclePosition = data.getIntExtra(VehicleActivity.KEY_POSITION, 0);

            mListVehicle = app.getVehicleList();
            if (mListVehicle != null && mListVehicle.size() > 0) {
                ItemVehicle item = mListVehicle.get(vehiclePosition);
                if (item != null) {
                    // The condition is requested only when the picked vehicle's id differs from
                    // the shown one; picking the same vehicle again just redraws it with its
                    // current conditions.
                    if (item.getVehicleId() != null && (vehicleSelect == null || !item.getVehicleId().equals(vehicleSelect.getVehicleId()))) {
                        vehicleSelect = item;
                        // Clearing the conditions first makes the initHomeInfo call below show
                        // "--" for mileage, status and location until the reply arrives, instead
                        // of the vehicle's earlier stored conditions.
                        vehicleSelect.setvCondition(null);
                        reqVehicleCondition(vehicleSelect);
                    }
                }
            } else {
                // With an empty list, initHomeInfo(null) below blanks every field.
                vehicleSelect = null;
            }
            initHomeInfo(vehicleSelect);
        }
    }

    /**
     * Without a user in the app object no request is sent; the progress dialog shown here is
     * dismissed in onSuccess or onFailure.
     */
    private void reqVehicleCondition(ItemVehicle item) {
        UInfo uInfo = app.getuInfo();
        if (uInfo != null && item != null) {
            String uId = uInfo.uid;
            String vId = item.getVehicleId();

            mActivity.progressDialog.show();
            // This fragment is passed as the callback, so the reply comes back through onSuccess
            // or onFailure.
            mActivity.request = Api.reqVehicleCondition(this, uId, vId);
        }
    }

    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        // The dialog is dismissed for every api id, but only the vehicle condition reply is
        // applied, moved to the UI thread because success writes to views.
        mActivity.progressDialog.dismiss();
        if (Api.ID_VEHICLE_CONDITION.equals(apiId)) {
            mActivity.runOnUiThread(() -> success(resp));
        }
        return true;
    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {
        mActivity.progressDialog.dismiss();
        return super.onFailure(apiId, reqJson, resp, code, message, args);
    }

    /**
     * Writes the reply's condition list into the selected vehicle and redraws; a null reply or
     * business info leaves the "--" placeholders in place.
     */
    private void success(ApiResp resp) {
        if (resp != null) {
            BusInfo busInfo = resp.busInfo;
            if (busInfo != null) {
                List<VCondition> listVCondition = busInfo.vCondition;
                vehicleSelect.setvCondition(listVCondition);
                initHomeInfo(vehicleSelect);
            }
        }
    }
}
