/*
 * Blends two ARGB colours channel by channel by a fraction, taking them either as packed ints or
 * as #AARRGGBB strings.
 */
package com.fenbebex.boost.clean.utils;

import android.graphics.Color;

public class ColorUtils {
    public static int caculateColor(int startColor, int endColor, float fraction) {
        // 补足8位十六进制,避免alpha较小时字符串变短
        return Color.parseColor(caculateColor(String.format("#%08x", startColor), String.format("#%08x", endColor), fraction));
    }

    /**
     * Each channel is start + (end - start) * fraction, cut to an int, so fraction 0 gives start
     * and 1 gives end. Example: #ff000000 to #ffffffff at 0.5 gives red (255 - 0) * 0.5 = 127.5,
     * cut to 127 and written 7f, so the result is #ff7f7f7f.
     */
    public static String caculateColor(String startColor, String endColor, float fraction) {
        int startA = Integer.parseInt(startColor.substring(1, 3), 16);
        int startR = Integer.parseInt(startColor.substring(3, 5), 16);
        int startG = Integer.parseInt(startColor.substring(5, 7), 16);
        int startB = Integer.parseInt(startColor.substring(7), 16);

        int endA = Integer.parseInt(endColor.substring(1, 3), 16);
        int endR = Integer.parseInt(endColor.substring(3, 5), 16);
        int endG = Integer.parseInt(endColor.substring(5, 7), 16);
        int endB = Integer.parseInt(endColor.substring(7), 16);


        return "#" + getHexString((int) ((endA - startA) * fraction + startA)) + getHexString((int) ((endR - startR)
                * fraction + startR)) + getHexString((int) ((endG - startG) * fraction + startG)) + getHexString((int) ((endB -
                startB) * fraction + startB));
    }

    /**
     * Pads a single hex digit to two, so 10 becomes 0a.
     */
    public static String getHexString(int value) {
        String hexString = Integer.toHexString(value);
        if (hexString.length() == 1) {
            hexString = "0" + hexString;
        }
        return hexString;
    }
}
