/*
 * Converts dp values to whole pixels.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;

public class DPUtils {

    /**
     * Adding 0.5 before the cast rounds: 10 dp at density 2.75 gives 27.5 + 0.5, which is 28.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
