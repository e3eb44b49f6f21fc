/*
 * Typed put and get pairs over the default preferences store; an instance made per call, as
 * LangUtil does, reads the same store, so a value written through one is seen by any other.
 */
package com.elronex.carconnect.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences. Every put is applied at once.
 */
public class PrefUtil {

    private final SharedPreferences mPrefs;

    public PrefUtil(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void putString(String key, String value) {
        // apply updates the values in memory at once and writes the file in the background, so a
        // get right after it already sees the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }
}
