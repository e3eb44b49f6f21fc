/*
 * Shows a map in one of two modes chosen by the static isTrack flag, which each start overload
 * sets before launching. One mode is a single vehicle marker at a given latitude and longitude,
 * with an address. The other is a polyline track for a date range, with start and end markers.
 * initView reads the launch extras into fields that initMap then draws from; in guide mode initMap
 * replaces them with fixed values. The activity is also the map's location source, passing AMap
 * location-client fixes to the my-location layer, and it forwards its lifecycle calls to the
 * MapView.
 */
package com.elronex.carconnect.biz.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.util.AppUtil;
import com.elronex.carconnect.util.LangUtil;
import com.elronex.carconnect.util.LogU;
import com.elronex.carconnect.util.MapUtil;
import com.elronex.carconnect.util.StringUtil;
import com.elronex.carconnect.vm.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

/** 功能：地图 */

public class MapActivity extends BizActivity implements LocationSource, AMapLocationListener {

    /**
     * Map controller taken from mapView in initMap; it stays null until then, so the settings,
     * overlay and location helpers can only run after initMap has fetched it.
     */
    private AMap aMap;
    private MapView mapView;
    /**
     * Location client created lazily in activate and destroyed and reset to null in deactivate, so
     * null means location updates are off.
     */
    private AMapLocationClient mlocationClient;
    private static final String KEY_LATITUDE = "KEY_LATITUDE";
    private static final String KEY_LONGITUDE = "KEY_LONGITUDE";
    private static final String KEY_ADDRESS = "KEY_ADDRESS";

    /**
     * Callback handed in by the map through activate; location fixes are forwarded to it only
     * while it is non-null.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;
    private String latStr, lngStr, address;//车辆经纬度，地址
    /**
     * Static so that start can set it before the activity exists; later instances keep reading the
     * last value set by a start call.
     */
    private static boolean isTrack;//是否轨迹
    private ArrayList<LatLng> latLngs;//轨迹经纬度集合
    private MarkerOptions markerOption;//车辆标志
    private View viewDate;//开始结束日期

    /**
     * Opens marker mode; latitude and longitude travel as strings and are parsed in initMap, and
     * address becomes the marker's info-window snippet.
     */
    public static void start(Context context, String latitude, String longitude, String address) {
        isTrack = false;
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra(KEY_LATITUDE, latitude);
        intent.putExtra(KEY_LONGITUDE, longitude);
        intent.putExtra(KEY_ADDRESS, address);
        context.startActivity(intent);
    }

    /**
     * Opens track mode; the list must hold at least one point for a polyline to be drawn,
     * otherwise initMap falls through to the marker branch, whose coordinate fields this mode does
     * not set.
     */
    public static void start(Context context, String dateStart, String dateEnd, ArrayList<LatLng> latLngs) {
        isTrack = true;
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra(KEY_START, dateStart);
        intent.putExtra(KEY_END, dateEnd);
        intent.putParcelableArrayListExtra(KEY_LIST, latLngs);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initMap, which looks up the MapView by id.
        setContentView(R.layout.activity_map);
        initMap(savedInstanceState);
    }

    @Override
    protected void initView() {
        viewDate = findViewById(R.id.view_date);
        // The start and end date header only belongs to a track, so marker mode hides it.
        if (!isTrack) {
            viewDate.setVisibility(View.GONE);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (isTrack) {
                setTitle(R.string.activity_track);
                initHeader(extras);
                latLngs = extras.getParcelableArrayList(KEY_LIST);
            } else {
                setTitle(R.string.activity_map);
                latStr = extras.getString(KEY_LATITUDE);
                lngStr = extras.getString(KEY_LONGITUDE);
                address = extras.getString(KEY_ADDRESS);
            }
        }
    }

    private void initHeader(Bundle extras) {
        TextView tvDateStart = findViewById(R.id.tv_start_date);
        TextView tvDateEnd = findViewById(R.id.tv_end_date);
        String startDate = extras.getString(KEY_START);
        String endDate = extras.getString(KEY_END);
        tvDateStart.setText(startDate);
        tvDateEnd.setText(endDate);
    }

    /**
     * MapView needs onCreate with the saved state before getMap, and settings, language and
     * location source are applied before any overlay is drawn. This method draws from isTrack,
     * latLngs, latStr and lngStr as initView left them. If the MapView is not found, aMap stays
     * null and nothing is drawn.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map_view);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            initSettings();
            setLanguage();
            setLocation();
            // Guide mode overrides the launch extras: a track becomes the preset polyline from
            // HomeViewModel and a marker gets a fixed coordinate pair.
            if (app.isGuide()) {
                if (isTrack) {
                    latLngs = HomeViewModel.getPolylineGz();
                } else {
                    latStr = "23.118";
                    lngStr = "113.318";
                }
            }
            // A track with a null or empty list drops to the marker branch, since addPolyline
            // reads the first and last points.
            if (isTrack && latLngs != null && latLngs.size() > 0) {
                addPolyline(latLngs);
            } else {
                double lat = StringUtil.str2double(latStr);
                double lng = StringUtil.str2double(lngStr);
                // A zero in either coordinate skips the marker, e.g. "12.5" with "0" draws
                // nothing; a valid point is passed through MapUtil's convert before it is placed.
                if (lat != 0 && lng != 0) {
                    LatLng latLng = MapUtil.get().convert(new LatLng(lat, lng));
                    addMarkersToMap(latLng);//添加车辆位置标记
                }
            }
        }
    }

    private void calculateDistance(ArrayList<LatLng> latLngs) {
        for (int i = 0; i < latLngs.size() - 1; i++) {
            LatLng start = latLngs.get(i);
            LatLng end = latLngs.get(i + 1);
            float distance = AMapUtils.calculateLineDistance(start, end);
        }
    }

    private void initSettings() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);//设置是否显示比例尺组件
        uiSettings.setMyLocationButtonEnabled(true);//是否显示默认的定位按钮
        uiSettings.setZoomControlsEnabled(true);//是否显示默认的缩放按钮
        uiSettings.setZoomGesturesEnabled(true);//是否可以通过手势监听
    }

    private void setLanguage() {
        int language = LangUtil.getLanguage(this);
        // A language code of 1 selects English map labels; every other value falls back to
        // Simplified Chinese.
        if (language == 1) {
            aMap.setMapLanguage("en");
        } else {
            aMap.setMapLanguage("zh_cn");
        }
    }

    /** 设置自定义定位蓝点 */
    private void setLocation() {
        // Turning on the my-location layer with this activity as location source makes the map
        // call activate, which starts the location client.
        aMap.setMyLocationEnabled(true);
        aMap.setLocationSource(this);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.GRAY);// 设置圆形的边框颜色
        // Alpha 80 of 255 keeps the accuracy circle translucent over the map.
        myLocationStyle.radiusFillColor(Color.argb(80, 0, 0, 80));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /** 添加车辆位置标记 */
    private void addMarkersToMap(LatLng latLng) {
        // Centres on the vehicle at zoom level 15 before adding the marker, and the info window is
        // opened straight away so the title and address show without a tap.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.defaultMarker(210.0F))
                .position(latLng);
        markerOption.title(getString(R.string.home_vehicle_location)).snippet(address);
        aMap.addMarker(markerOption).showInfoWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location stops whenever the activity leaves the foreground; deactivate also drops the
        // listener so later fixes are ignored.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView stores its state in the same bundle that initMap later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes that arrive after deactivate, when the listener is null, are discarded; error code
        // 0 is treated as success and passed to the map, and any other code is only logged with
        // its error info.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);
            } else {
                String errText = "定位失败";
                errText += "\nErrorCode==" + aMapLocation.getErrorCode()
                        + "\nErrorInfo==" + aMapLocation.getErrorInfo();
                LogU.e(TAG, errText);
            }
        }
    }

    /** 激活定位 */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is replaced on every call, but a client is built only when none exists, so
        // repeated activation never starts a second client.
        mListener = listener;
        if (mlocationClient == null) {
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            mlocationClient = new AMapLocationClient(this);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.setLocationListener(this);
            mlocationClient.startLocation();
        }
    }

    /** 停止定位 */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            // The client is destroyed, not just stopped, so resetting the field to null below lets
            // the next activate build and configure a fresh one.
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    private void addPolyline(ArrayList<LatLng> latLngs) {
        // The track is drawn in the app's primary colour.
        int color = getResources().getColor(R.color.colorPrimary);

        aMap.addPolyline(new PolylineOptions()
                .addAll(latLngs)
                .color(color));

        // The camera is fitted to all points before the markers go on; index 0 is the start and
        // the last index the end, so a one-point track puts both markers on the same spot.
        zoomToSpan(latLngs);
        addMarker(latLngs.get(0), R.drawable.location_start);//起点车辆位置标识
        addMarker(latLngs.get(latLngs.size() - 1), R.drawable.location_end);//终点车辆位置标识
    }

    /** 调整地图范围以显示全部轨迹点 */
    private void zoomToSpan(List<LatLng> latLngs) {
        // The bounds grow to the smallest box covering every point; an empty list never reaches
        // here, because initMap checks the size before addPolyline.
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (LatLng latLng : latLngs) {
            boundsBuilder.include(latLng);
        }
        LatLngBounds latLngBounds = boundsBuilder.build();
        // Padding comes from a dimension resource in pixels, and the app's width and height are
        // passed as the map size for the camera fit.
        int padding = (int) getResources().getDimension(R.dimen.dp_8);
        //设置范围:经纬度区域，地图宽，地图高，padding
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, AppUtil.getAppWidth(this),
                AppUtil.getAppHeight(this), padding));
    }

    /** 添加车辆位置标记 */
    private void addMarker(LatLng latLng, int resID) {
        // Start and end markers use a drawable icon and can be dragged by the user.
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(resID))
                .position(latLng).draggable(true);
        aMap.addMarker(options);
    }
}
