/*
 * Static wrappers over two private SharedPreferences files: one for general settings keyed by
 * name, one mapping package names to an int lock state. Each getter reads the file on every call,
 * and each setter uses apply(), which updates the in-memory copy at once and writes to disk in the
 * background, so a read right after a set already sees the new value.
 */
package com.fenbebex.boost.clean.applock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app lock's settings, in their own preferences file. A missing key reads as "", 0 or false
 * unless a default is given. Each app's lock state (1 locked, -1 not locked, 0 not decided) is kept
 * under its package name in a second file.
 */
public class AppLockConfigUtils {
    private static final String CONFIG = "applock_config";
    /**
     * A separate file keeps package names used as keys from colliding with setting keys.
     */
    private static final String LOCKED_APPS = "applock_locked_apps";

    /**
     * Looked up on each call; the platform returns the same cached instance for a given file name,
     * so this costs little.
     */
    private static SharedPreferences config(Context context) {
        return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return config(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        config(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    /**
     * A key stored under another type, say a String, makes this throw ClassCastException instead
     * of returning the default.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return config(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        config(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return config(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        config(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return config(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        config(context).edit().putLong(key, value).apply();
    }

    /**
     * The caller gives the default, so an app never stored can read as 0 (not decided) or whatever
     * value suits it.
     */
    public static int getLockedAppInt(Context context, String packageName, int defaultValue) {
        return context.getSharedPreferences(LOCKED_APPS, Context.MODE_PRIVATE).getInt(packageName, defaultValue);
    }

    public static void setLockedAppInt(Context context, String packageName, int value) {
        context.getSharedPreferences(LOCKED_APPS, Context.MODE_PRIVATE).edit().putInt(packageName, value).apply();
    }
}
