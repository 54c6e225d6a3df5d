/*
 * Each switch is a getter and setter over ConfigUtils under one fixed key with true as the
 * default, so it reads on until false is stored. A getter and its setter must use the same key
 * string, or they would read and write two different switches.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;

/**
 * The switches of the settings screen, kept in the default preferences. Every switch is on until
 * the user turns it off.
 */
public class GlobleUtils {

    public static boolean isBoostRemind(Context context) {
        return ConfigUtils.getBoolean(context, "boost_remind", true);
    }

    public static void setBoostRemind(Context context, boolean remind) {
        ConfigUtils.setBoolean(context, "boost_remind", remind);
    }

    public static boolean isJunkFileRemind(Context context) {
        return ConfigUtils.getBoolean(context, "junk_file_remind", true);
    }

    public static void setJunkFileRemind(Context context, boolean remind) {
        ConfigUtils.setBoolean(context, "junk_file_remind", remind);
    }

    /**
     * Whether ResidentNotifyService shows the resident notification.
     */
    public static boolean isNotificationDisplay(Context context) {
        // ResidentNotifyService reads this on each start, so a change takes effect the next time
        // the service is started.
        return ConfigUtils.getBoolean(context, "notification_display", true);
    }

    public static void setNotificationDisplay(Context context, boolean display) {
        // Storing false does not stop a running service by itself; its next onStartCommand removes
        // the notification and stops it.
        ConfigUtils.setBoolean(context, "notification_display", display);
    }

    public static boolean isChargeScreenDisplay(Context context) {
        return ConfigUtils.getBoolean(context, "charge_screen_display", true);
    }

    public static void setChargeScreenDisplay(Context context, boolean display) {
        ConfigUtils.setBoolean(context, "charge_screen_display", display);
    }

    public static boolean isCpuTempNtfDisplay(Context context) {
        return ConfigUtils.getBoolean(context, "cpu_temp_ntf_display", true);
    }

    public static void setCpuTempNtfDisplay(Context context, boolean display) {
        ConfigUtils.setBoolean(context, "cpu_temp_ntf_display", display);
    }

    public static boolean isRecentCallEnable(Context context) {
        return ConfigUtils.getBoolean(context, "recent_call_enable", true);
    }

    public static void setRecentCallEnable(Context context, boolean enable) {
        ConfigUtils.setBoolean(context, "recent_call_enable", enable);
    }

    public static boolean isInstallRemind(Context context) {
        return ConfigUtils.getBoolean(context, "install_remind", true);
    }

    public static void setInstallRemind(Context context, boolean remind) {
        ConfigUtils.setBoolean(context, "install_remind", remind);
    }
}
