package com.fenbebex.boost.clean.notification.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Notification listener access of this app: whether the user has granted it, and the system page
 * where it is granted.
 */
public class NotificaitonCleanUtils {

    /**
     * True when this app is among the packages whose listener the user has enabled.
     */
    public static boolean isEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            for (String name : flat.split(":")) {
                ComponentName component = ComponentName.unflattenFromString(name);
                if (component != null && context.getPackageName().equals(component.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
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
