/*
 * Holds static helpers: asking for runtime permissions, reading the app's version name, and
 * reading the display size in pixels. The version lookup uses the App context, while the others
 * work on the context passed in.
 */
package com.elronex.carconnect.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elronex.carconnect.App;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide helpers: runtime permissions, version and display size.
 */
public class AppUtil {

    /**
     * These are the four permissions that requestPermissions checks and asks for.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asks for the location and storage permissions not granted yet; nothing when all are.
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        // Only the permissions not yet granted are collected. If both location permissions are
        // already granted, only the two storage permissions are requested.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When all four are already granted, no request is made, so the activity gets no
        // permission result callback for this call.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * The manifest's versionName, or "" when it cannot be read.
     */
    public static String getVersionName() {
        // The App context is used here, so no context needs to be passed in.
        Context context = App.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The size comes from the resources' display metrics, in pixels.
     */
    public static int getAppWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAppHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
