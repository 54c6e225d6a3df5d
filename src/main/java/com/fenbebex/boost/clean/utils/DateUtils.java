/*
 * Formats epoch milliseconds in the default locale and time zone, either by fixed patterns through
 * format or as a relative age in parseArticleTime.
 */
package com.fenbebex.boost.clean.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times in milliseconds as text.
 */
public class DateUtils {
    /**
     * Millisecond lengths used as parseArticleTime's thresholds.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat per call, so no formatter state is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String parseLongTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * 24-hour clock, "HH:mm".
     */
    public static String parseHourMinute24(long time) {
        return format("HH:mm", time);
    }

    /**
     * 12-hour clock, "hh:mm a".
     */
    public static String parseHourMinute12(long time) {
        return format("hh:mm a", time);
    }

    public static String parseYearMonthDay(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * How long ago: 刚刚, N分钟前, N小时前, N天前 within a month, else the date.
     */
    public static String parseArticleTime(long time) {
        // A time in the future gives a negative age and reads 刚刚.
        long ago = System.currentTimeMillis() - time;
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            // Integer division truncates: 119 seconds ago reads 1分钟前.
            return ago / MINUTE + "分钟前";
        } else if (ago < DAY) {
            return ago / HOUR + "小时前";
        } else if (ago < 30 * DAY) {
            // Exactly 30 days or more falls through to the date; 29.9 days reads 29天前.
            return ago / DAY + "天前";
        }
        return parseYearMonthDay(time);
    }
}
