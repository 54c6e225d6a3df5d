/*
 * unitOf picks the largest unit the value reaches, capped at TB, and the count is divided by 1024
 * to that power.
 */
package com.fenbebex.boost.clean.utils;

import java.util.Locale;

/**
 * Byte counts as text: formatBytesInByte gives "1.5KB", formatBytesInByte2 "1.5##KB" (split by the
 * callers), formatBytesInByte3 a whole number "1##KB".
 */
public class FormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String formatBytesInByte(long bytes) {
        return formatBytesInByte2(bytes).replace("##", "");
    }

    public static String formatBytesInByte2(long bytes) {
        int unit = unitOf(bytes);
        // Locale.US keeps the decimal point a dot so the ".0" trim works: 1536 gives "1.5##KB",
        // 2048 gives "2##KB". Rounding can pass the unit: 1048575 gives "1024##KB".
        String number = String.format(Locale.US, "%.1f", bytes / Math.pow(1024, unit));
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return number + "##" + UNITS[unit];
    }

    public static String formatBytesInByte3(long bytes) {
        int unit = unitOf(bytes);
        // Math.round rounds half up, so 1536 bytes gives "2##KB".
        return Math.round(bytes / Math.pow(1024, unit)) + "##" + UNITS[unit];
    }

    private static int unitOf(long bytes) {
        int unit = 0;
        // Negative counts are treated as 0 and get unit B.
        double value = Math.max(bytes, 0);
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit;
    }
}
