package com.fenbebex.boost.clean.utils;

import android.app.Activity;

public class ActivityUtils {

    /**
     * True when the activity is gone or on its way out, so its views must not be touched.
     */
    public static boolean isFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
