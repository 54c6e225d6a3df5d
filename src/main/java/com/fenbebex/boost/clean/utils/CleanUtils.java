/*
 * Stops other apps' processes to free memory and throttles repeats with timestamps kept in
 * ConfigUtils. KillAllProcess walks the running app processes and then the running services,
 * skipping this app, unknown packages, non-updated system apps and any package cleaned less than
 * three minutes ago. For each target it adds the process's memory use to the total, records the
 * clean time and stops it. canBoost and saveBoostTime keep a separate three-minute gate keyed on
 * last_boost_time.
 */
package com.fenbebex.boost.clean.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CleanUtils {


    public static void saveBoostTime(Context mContext) {
        ConfigUtils.setLong(mContext, "last_boost_time", System.currentTimeMillis());
    }

    /**
     * True when at least 3*60*1000 = 180000 ms (three minutes) have passed since saveBoostTime.
     * With no saved value getLong returns 0, so the first check is true. Example: saved at 1000000
     * and now 1150000 gives 150000, so the result is false.
     */
    public static boolean canBoost(Context mContext) {
        long lastBoostTime = ConfigUtils.getLong(mContext, "last_boost_time");
        long currentTime = System.currentTimeMillis();
        return currentTime - lastBoostTime >= 3*60*1000;
    }

    /**
     * Applies the same three-minute rule per package, read from the clean_process_ key that
     * saveCleanProcess writes; true means the package may be targeted again.
     */
    public static boolean showProcess(Context mContext, String packageName) {
        long lastCleanTime = ConfigUtils.getLong(mContext, "clean_process_" + packageName);
        long currentTime = System.currentTimeMillis();
        return currentTime - lastCleanTime >= 3*60*1000;
    }


    public static void saveCleanProcess(Context mContext, String packageName) {
        ConfigUtils.setLong(mContext, "clean_process_" + packageName, System.currentTimeMillis());
    }

    //清理内存
    public static long KillAllProcess(Context context) {
        // Returns the targeted processes' total PSS in bytes (kB times 1024), summed.
        long cleanSize = 0;
        ActivityManager activityMgr = (ActivityManager) context .getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> procList = activityMgr.getRunningAppProcesses();
        List<ActivityManager.RunningServiceInfo> serviceList = activityMgr.getRunningServices(100);
        // No entry is ever added, so the contains checks below are always false and every system
        // app that has not been updated is kept.
        List<String> whiteList = new ArrayList<String>();
        // Holds the pids handled by the process loop; the service loop reads it to skip a process
        // already counted and stopped.
        List<Integer> killedPidList = new ArrayList<Integer>();
        List<String> killedPackageNames = new ArrayList<String>();


        for (int i = 0; i < procList.size(); i++) {
            ActivityManager.RunningAppProcessInfo processInfo = procList.get(i);
            // A process with no package cannot be checked against the rules, so it is left alone.
            if (processInfo.pkgList == null || processInfo.pkgList.length == 0) {
                continue;
            }
            // Only the first package of the process decides whether it is stopped.
            String packageName = processInfo.pkgList[0];
            if(packageName.equals(context.getPackageName())){
                continue;
            }

            ApplicationInfo appInfo = null;
            boolean canKill = true;
            // 保留部分进程不杀
            try {
                appInfo = pm.getApplicationInfo(packageName, 0);
                boolean isSystem = true;
                // An updated system app counts as non-system even though it also carries
                // FLAG_SYSTEM, so it may be stopped.
                if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {// 更新过的系统程序
                    isSystem = false;
                } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// 第三方程序
                    isSystem = false;
                } else {
                    isSystem = true;
                }

                if (isSystem) {
                    if (!whiteList.contains(packageName)) {
                        canKill = false;
                    }
                } else {
                    canKill = true;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A package the package manager does not know leaves appInfo null and is skipped.
            if (appInfo != null ) {

                if(!canKill){
                    continue;
                }
                if (!showProcess(context, packageName)) {
                    continue;
                }

                // Memory is measured before the kill, while the pid still exists.
                cleanSize += (getProcessMemUsage(activityMgr, processInfo.pid)*1024L);

                if (!killedPidList.contains(processInfo.pid)) {
                    killedPidList.add(processInfo.pid);
                }
                if (!killedPackageNames.contains(packageName)) {
                    killedPackageNames.add(packageName);
                    DLog.d("packageName", packageName);
                }

                // Stamping the time here makes showProcess exclude this package for the next three
                // minutes, in the service loop and in later calls.
                saveCleanProcess(context, packageName);

                // 杀进程及其后台进程
                android.os.Process.killProcess(processInfo.pid);
                activityMgr.killBackgroundProcesses(packageName);
            }
        }

        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            if(serviceInfo.service == null){
                continue;
            }
            String packageName = serviceInfo.service.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            if(packageName.equals(context.getPackageName())){
                continue;
            }
            // Services whose pid the first loop already stopped are not counted twice.
            if (killedPidList.contains(serviceInfo.pid)) {
                continue;
            }

            ApplicationInfo appInfo = null;
            boolean canKill = true;
            // 保留部分进程不杀
            try {
                appInfo = pm.getApplicationInfo(packageName, 0);
                boolean isSystem = true;
                if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {// 更新过的系统程序
                    isSystem = false;
                } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// 第三方程序
                    isSystem = false;
                } else {
                    isSystem = true;
                }

                if (isSystem) {
                    if (!whiteList.contains(packageName)) {
                        canKill = false;
                    }
                } else {
                    canKill = true;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (appInfo != null) {

                if(!canKill){
                    continue;
                }
                if (!showProcess(context, packageName)) {
                    continue;
                }


                if (!killedPidList.contains(serviceInfo.pid)) {
                    killedPidList.add(serviceInfo.pid);
                }
                if (!killedPackageNames.contains(packageName)) {
                    killedPackageNames.add(packageName);
                    DLog.d("packageName", packageName);
                }

                saveCleanProcess(context, packageName);

                cleanSize += (getProcessMemUsage(activityMgr, serviceInfo.pid)*1024L);

                // 杀进程及其后台进程
                android.os.Process.killProcess(serviceInfo.pid);
                activityMgr.killBackgroundProcesses(packageName);

            }

        }

        return cleanSize;
    }


    /**
     * Returns the total PSS, in kilobytes, of the single pid asked for, read from the first and
     * only element of the returned array.
     */
    public static int getProcessMemUsage(ActivityManager activityMgr, int pid) {
        final Debug.MemoryInfo[] memInfos = activityMgr.getProcessMemoryInfo(new int[] { pid });
        return memInfos[0].getTotalPss();
    }
}
