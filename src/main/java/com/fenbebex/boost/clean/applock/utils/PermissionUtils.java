package com.fenbebex.boost.clean.applock.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.OpenGuideActivity;

/**
 * The special accesses that the app lock and the app manager need (drawing over other apps, usage
 * access, accessibility), and their system settings pages, each shown with OpenGuideActivity's
 * guide over it.
 */
public class PermissionUtils {

    public static boolean isSystemAlertWindowEnable(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean usageSwitchOpen(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void startSystemAlertWindowActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        openWithGuide(context, intent);
    }

    public static void openUsageActivity(Context context) {
        openWithGuide(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    public static void openAccessibilitySetting(Context context) {
        openWithGuide(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    /**
     * Opens the settings page, then the guide that shows which switch to turn on for this app.
     */
    private static void openWithGuide(final Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent guide = new Intent(context, OpenGuideActivity.class);
                guide.putExtra("title", context.getString(R.string.app_name));
                guide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(guide);
            }
        }, 500);
    }
}
