package com.elronex.carconnect.util;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * 0 for null or text that is no number.
     */
    public static double str2double(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
