package com.fenbebex.boost.clean.applock.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fenbebex.boost.clean.applock.mode.AppLockAppInfo;

public class AppLockPackageUtils {

    /**
     * The app's label and icon; for a package that is not installed, its name and the default
     * app icon.
     */
    public static AppLockAppInfo getAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        AppLockAppInfo info = new AppLockAppInfo();
        info.packagename = packageName;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            info.appname = applicationInfo.loadLabel(pm).toString().trim();
            info.icon = applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            info.appname = packageName;
            info.icon = pm.getDefaultActivityIcon();
        }
        return info;
    }
}
