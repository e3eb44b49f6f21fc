package com.elronex.carconnect.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Map helpers: GPS to map coordinates, and the address of a position.
 */
public class MapUtil {

    private static final String TAG = "MapUtil";

    private static MapUtil sInstance;

    public static synchronized MapUtil get() {
        if (sInstance == null) {
            sInstance = new MapUtil();
        }
        return sInstance;
    }

    /**
     * A GPS position in the map's coordinates.
     */
    public LatLng convert(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
    }

    /**
     * Looks the address up off the main thread and hands its first line to the listener on the
     * main thread; "--" when none is found.
     */
    public static void getAddress(Context context, String lat, String lon, OnAddressListener listener) {
        final Context appContext = context.getApplicationContext();
        final double latitude = StringUtil.str2double(lat);
        final double longitude = StringUtil.str2double(lon);
        new Thread(() -> {
            String address = null;
            try {
                List<Address> list = new Geocoder(appContext).getFromLocation(latitude, longitude, 1);
                if (list != null && !list.isEmpty()) {
                    address = list.get(0).getAddressLine(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                LogU.e(TAG, "getAddress-->" + e);
            }
            final String result = address != null ? address : "--";
            new Handler(Looper.getMainLooper()).post(() -> listener.onAddress(result));
        }).start();
    }

    public interface OnAddressListener {
        void onAddress(String address);
    }
}
