/*
 * Each of the three methods checks the flag, hands the message to Logger under the given tag at
 * its own level, and otherwise drops it, so callers need no check of their own.
 */
package com.elronex.carconnect.util;

import com.elronex.carconnect.App;
import com.orhanobut.logger.Logger;

/**
 * Logging through the orhanobut Logger, only while App.DEBUG_ENABLE is on.
 */
public class LogU {

    public static void i(String tag, String msg) {
        if (App.DEBUG_ENABLE) {
            Logger.t(tag).i(msg);
        }
    }

    public static void d(String tag, String msg) {
        if (App.DEBUG_ENABLE) {
            Logger.t(tag).d(msg);
        }
    }

    public static void e(String tag, String msg) {
        if (App.DEBUG_ENABLE) {
            Logger.t(tag).e(msg);
        }
    }
}
