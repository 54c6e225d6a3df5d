/*
 * Forwards each overload to the matching CustomToast.showToast call, so text can be passed as a
 * String or an int, with or without an int type.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;

public class ToastUtils {


    public static void show(Context context, String text) {
        CustomToast.showToast(context, text);
    }

    public static void show(Context context, int text) {
        CustomToast.showToast(context, text);
    }

    public static void show(Context context, String text, int type) {
        CustomToast.showToast(context, text, type);
    }

    public static void show(Context context, int text, int type) {
        CustomToast.showToast(context, text, type);
    }
}
