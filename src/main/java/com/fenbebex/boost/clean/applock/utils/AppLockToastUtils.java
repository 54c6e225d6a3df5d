/*
 * Shows a short toast through the application context instead of the context passed in.
 */
package com.fenbebex.boost.clean.applock.utils;

import android.content.Context;
import android.widget.Toast;

public class AppLockToastUtils {

    public static void show(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
