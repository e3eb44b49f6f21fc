package com.elronex.carconnect.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language: 1 English, 2 Chinese; 0 (never chosen) or any other value means Chinese.
 */
public class LangUtil {

    private static final String KEY_LANGUAGE = "LANGUAGE";

    public static int getLanguage(Context context) {
        return new PrefUtil(context).getInt(KEY_LANGUAGE, 0);
    }

    /**
     * Stores the language and applies its locale to the app's resources, so screens opened from
     * now on use it.
     */
    public static boolean setLanguage(Context context, int language) {
        new PrefUtil(context).putInt(KEY_LANGUAGE, language);
        Locale locale = language == 1 ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        Locale.setDefault(locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
        updateLocale(context.getResources(), locale);
        return true;
    }

    private static void updateLocale(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
