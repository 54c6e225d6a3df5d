/*
 * Static helpers that ask the PackageManager about installed packages and APK files, and launch
 * system activities to install, open or uninstall apps. The query methods catch
 * NameNotFoundException and return a fallback (false, 0, the package name, "" or null), so callers
 * check those values rather than handling exceptions. Every launcher adds FLAG_ACTIVITY_NEW_TASK,
 * which lets it be called with a non-activity context.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class PackageUtils {

    /**
     * Returns true only when getPackageInfo finds the package; a null or empty name returns false
     * before any lookup.
     */
    public static boolean isInstall(Context context, String pkgName) {

        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        // A missing package throws NameNotFoundException, which leaves packageInfo null so the
        // result is false.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    /**
     * 安装apk
     */
    public static void installApp(Context context, String filePath) {
        // Does nothing for an empty path or a file that doesn't exist; any failure from building
        // the URI or starting the activity is only logged.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data;

                    // From Android N on, file URIs can't be handed to another app, so the file
                    // goes through a FileProvider whose authority is the package name plus
                    // ".fileprovider", and the installer is given a temporary read grant on it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(data, "application/vnd.android.package-archive");
                    } else {
                        // Earlier releases accept a plain file URI.
                        data = Uri.fromFile(file);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(data, "application/vnd.android.package-archive");
                    }
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开应用
     */
    public static void openApp(Context context, String pkgName) {

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and then nothing happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the installed versionCode, or 0 when the package is not found.
     */
    public static int getAppVersion(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }
        return 0;
    }

    /**
     * getPackageName() 获取包名 uri:(999999.apk)
     */
    public static String getPackageName(Context mContext, String apkPath) {
        PackageManager pm = mContext.getPackageManager();
        // Parses the APK file without installing it; returns "" when the archive can't be parsed.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.applicationInfo.packageName;
        }
        return "";
    }

    /*
    获取应用名称
     */
    public static String getAppName(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        // Starts as the package name, which is what gets returned when the app isn't installed.
        String result = pkgName;

        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            result = ai.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取应用图标 uri:("com.android.clock")
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        // Returns null when the package isn't installed.
        PackageManager pm = context.getPackageManager();
        Drawable drawable = null;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            drawable = ai.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * getApkIcon() 获取apk图标 (apk=/mnt/sdcard/demo.apk)
     */
    public static Drawable getApkIcon(Context mContext, String apkPath) {

        PackageManager pm = mContext.getPackageManager();
        Drawable apkIcon = null;
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // An ApplicationInfo parsed from an archive doesn't point at the file, so both source
            // paths are set to the APK path, letting loadIcon read the icon resources from it.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            apkIcon = appInfo.loadIcon(pm);
        }
        return apkIcon;
    }

    /*
     *是否是用户程序
     */
    public static boolean isUserApp(Context context, String pkgName) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
            // Worked cases: an updated system app gives true, an unmodified system app gives
            // false, a non-system app gives true, and a missing package gives false.
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {  //更新过的系统程序
                return true;
            } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {  //非系统程序
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 打开卸载
     *
     */
    public static void openUninstaller(Context context, String pkgName) {
        // Builds a "package:<name>" URI that ACTION_DELETE uses to choose the app; unlike the
        // other launchers, exceptions from startActivity are not caught here.
        Uri packageURI = Uri.fromParts("package", pkgName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
