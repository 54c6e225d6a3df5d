/*
 * Both sizes come from the context's resource display metrics, in physical pixels rather than dp;
 * converting needs the metrics' density.
 */
package com.fenbebex.boost.clean.applock.utils;

import android.content.Context;

/**
 * The screen's size in pixels.
 */
public class AppLockDeviceUtils {

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
