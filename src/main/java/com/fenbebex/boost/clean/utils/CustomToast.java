/*
 * All overloads end in the String-and-type one; resource ids are resolved with getString first,
 * and without a type the length is Toast.LENGTH_SHORT.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; type chooses the length (Toast.LENGTH_SHORT or LENGTH_LONG).
 */
public class CustomToast {

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int text) {
        showToast(context, context.getString(text), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int text, int type) {
        showToast(context, context.getString(text), type);
    }

    public static void showToast(Context context, String text, int type) {
        // Shown through the application context rather than the one passed in.
        Toast.makeText(context.getApplicationContext(), text, type).show();
    }
}
