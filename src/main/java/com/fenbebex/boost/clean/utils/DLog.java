/*
 * Wrappers over android.util.Log for the verbose, debug, info and error levels, each checking the
 * shared flag on every call.
 */
package com.fenbebex.boost.clean.utils;

import android.util.Log;

/**
 * Log calls that print only while EnableLog is on.
 */
public class DLog {
    /**
     * Public and mutable; setting it false anywhere silences every later DLog call.
     */
    public static boolean EnableLog = true;

    public static void v(String tag, String msg) {
        if (EnableLog) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (EnableLog) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (EnableLog) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (EnableLog) Log.e(tag, msg);
    }
}
