package com.fenbebex.boost.clean.notification.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notification listener access of this app: whether the user has granted it, and the system page
 * where it is granted.
 */
public class NotificaitonCleanUtils {

    /**
     * True when this app is among the packages whose listener the user has enabled.
     */
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Opens the system's notification listener settings.
     */
    public static void openNotificationSetting(Activity activity) {
        try {
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
