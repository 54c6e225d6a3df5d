/*
 * Reports the device's RAM in bytes: the total is parsed from the kernel's /proc/meminfo text, and
 * the amount now available comes from the ActivityManager's MemoryInfo.
 */
package com.fenbebex.boost.clean.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's RAM, in bytes.
 */
public class MemoryUtils {

    /**
     * MemTotal from /proc/meminfo, or 0 when it can't be read.
     */
    public static long getRuntimeTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Deletes every non-digit, so a line such as "MemTotal:  3824740 kB" leaves
                    // 3824740, and multiplying kilobytes by 1024 gives 3916533760 bytes.
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Fills a new MemoryInfo on each call, and its availMem is already in bytes.
     */
    public static long getRuntimeAvailableMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.availMem;
    }
}
