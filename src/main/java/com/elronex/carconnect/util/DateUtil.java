package com.elronex.carconnect.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts used by requests and the period pickers. Request times are "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

    private static final String FORMAT_SEQ = "yyyyMMddHHmmss";
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DATE_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_NAME = "yyyyMMdd_HHmmss";

    private static final long DAYS_7 = 7L * 24 * 60 * 60 * 1000;

    /**
     * Now, as "yyyyMMddHHmmss" (the start of a request seq).
     */
    public static String getDate() {
        return format(new Date(), FORMAT_SEQ);
    }

    /**
     * The n-th hour of today, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDate(int n) {
        return format(getTodayHour(n), FORMAT_DATE_TIME);
    }

    /**
     * The n-th hour of today, as a video name time "yyyyMMdd_HHmmss".
     */
    public static String getDateName(int n) {
        return format(getTodayHour(n), FORMAT_NAME);
    }

    /**
     * Today's start, "yyyy-MM-dd 00:00" with time, "yyyy-MM-dd" without.
     */
    public static String getDefaultStartDate(boolean withTime) {
        return format(getTodayHour(0), withTime ? FORMAT_DATE_MINUTE : FORMAT_DATE);
    }

    /**
     * Now, "yyyy-MM-dd HH:mm" with time, "yyyy-MM-dd" without.
     */
    public static String getDefaultEndDate(boolean withTime) {
        return format(new Date(), withTime ? FORMAT_DATE_MINUTE : FORMAT_DATE);
    }

    /**
     * month counts from 1, e.g. (2024, 3, 5) gives "2024-03-05".
     */
    public static String formatDate(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * A shown date, with or without time, as "yyyy-MM-dd HH:mm:ss". A date alone starts at
     * 00:00:00, or ends at 23:59:59 when isEnd. Text that is no date, such as "--", gives "".
     */
    public static String formatDateTime(String date, boolean isEnd) {
        if (date == null) {
            return "";
        }
        date = date.trim();
        Date d = parse(date, FORMAT_DATE_TIME);
        if (d == null) {
            d = parse(date, FORMAT_DATE_MINUTE);
        }
        if (d != null) {
            return format(d, FORMAT_DATE_TIME);
        }
        d = parse(date, FORMAT_DATE);
        if (d != null) {
            return format(d, FORMAT_DATE) + (isEnd ? " 23:59:59" : " 00:00:00");
        }
        return "";
    }

    /**
     * True when start is before end; false when either is no "yyyy-MM-dd HH:mm:ss" text.
     */
    public static boolean compareTime(String start, String end) {
        Date s = parse(start, FORMAT_DATE_TIME);
        Date e = parse(end, FORMAT_DATE_TIME);
        return s != null && e != null && s.before(e);
    }

    /**
     * True when start and end are at most 7 days apart.
     */
    public static boolean compareTimeDays7(String start, String end) {
        Date s = parse(start, FORMAT_DATE_TIME);
        Date e = parse(end, FORMAT_DATE_TIME);
        return s != null && e != null && Math.abs(e.getTime() - s.getTime()) <= DAYS_7;
    }

    /**
     * date moved by amount of the Calendar field, e.g. (date, Calendar.HOUR_OF_DAY, 1) one hour
     * later; "" when date is no "yyyy-MM-dd HH:mm:ss" text.
     */
    public static String getDateTime(String date, int calendarField, int amount) {
        Date d = parse(date, FORMAT_DATE_TIME);
        if (d == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(calendarField, amount);
        return format(calendar.getTime(), FORMAT_DATE_TIME);
    }

    private static Date getTodayHour(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * The whole text must match the pattern; otherwise null.
     */
    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(text, pos);
        return pos.getIndex() == text.length() ? date : null;
    }
}
