package com.fenbebex.boost.clean.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Device figures for the device info screen: screen, RAM, storage, and the CPU from /proc/cpuinfo
 * and /sys/devices/system/cpu. Clocks are in MHz.
 */
public class CpuUtils {

    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    /**
     * The full screen size in pixels, as "width*height".
     */
    public static String screenWidthHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * Total internal storage, formatted.
     */
    public static String getAllMemorySize(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return FormatUtils.formatBytesInByte(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
    }

    /**
     * Total RAM, formatted.
     */
    public static String getTotalMemorySize(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return FormatUtils.formatBytesInByte(info.totalMem);
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, else "model name" or "Processor", else Build.HARDWARE.
     */
    public static String getCpuName() {
        String hardware = null;
        String modelName = null;
        String processor = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (value.isEmpty()) {
                    continue;
                }
                if (hardware == null && key.equals("Hardware")) {
                    hardware = value;
                } else if (modelName == null && key.equals("model name")) {
                    modelName = value;
                } else if (processor == null && key.equals("Processor")) {
                    processor = value;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (hardware != null) {
            return hardware;
        }
        if (modelName != null) {
            return modelName;
        }
        if (processor != null) {
            return processor;
        }
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    /**
     * The cpuN folders under /sys/devices/system/cpu, else the processors the VM sees.
     */
    public static int getNumCores() {
        File[] cpus = new File(CPU_DIR).listFiles();
        int count = 0;
        if (cpus != null) {
            for (File cpu : cpus) {
                if (cpu.isDirectory() && cpu.getName().matches("cpu[0-9]+")) {
                    count++;
                }
            }
        }
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuMinFrequence() {
        return readMHz(CPU_DIR + "cpu0/cpufreq/cpuinfo_min_freq");
    }

    public static String getCpuMaxFrequence() {
        return readMHz(CPU_DIR + "cpu0/cpufreq/cpuinfo_max_freq");
    }

    /**
     * The current clock of each core (0 for a core that is off or unreadable); at least one entry.
     */
    public static List<String> getEveryCpuState(Context context) {
        List<String> states = new ArrayList<>();
        int cores = getNumCores();
        for (int i = 0; i < cores; i++) {
            states.add(readMHz(CPU_DIR + "cpu" + i + "/cpufreq/scaling_cur_freq"));
        }
        return states;
    }

    /**
     * A kHz figure from a cpufreq file, in MHz; "0" when it can't be read.
     */
    private static String readMHz(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            if (line != null) {
                return String.valueOf(Long.parseLong(line.trim()) / 1000);
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return "0";
    }
}
