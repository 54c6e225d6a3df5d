/*
 * Wraps the app's default SharedPreferences with typed getters and setters keyed by string, and
 * gives each read a default when the key is absent. Every setter commits through apply, which
 * updates the in-memory values at once and writes to disk in the background, so a read right after
 * a set sees the new value. Other classes share state only through the key names they pass, such
 * as the timestamps CleanUtils stores.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ConfigUtils {
    /**
     * 清除sharedpreference
     */
    public static void clearAll(Context context) {
        // Removes every key, including settings written by other utilities through the same
        // default preferences file.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }

    public static void remove(Context mContext, String key) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(key).apply();
    }

    /**
     * 获取int类型的值
     */
    public static int getInt(Context context, String key) {
        // Absent keys read as 0 here; the boolean and string getters below default to false and
        // the empty string.
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    /**
     * 保存int类型的值
     */
    public static void setInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * 获取boolean
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * 保存boolean
     */
    public static void setBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 获取String
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * 保存String
     */
    public static void setString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static float getFloat(Context context, String key) {
        // The float and long getters also default to 0. CleanUtils relies on the long 0 to treat a
        // package or boost as never done.
        return getFloat(context, key, 0);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defaultValue);
    }

    public static void setFloat(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static ArrayList<String> getStringList(Context context, String key) {
        // Returns a new list built from the stored set, or an empty list when the key is missing.
        // Its order follows the set's iteration, not the order that was saved.
        Set<String> set = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, null);
        if (set != null) {
            ArrayList<String> list = new ArrayList<String>();
            for (String string :set) {
                list.add(string);
            }
            return  list;
        } else {
            return new ArrayList<String>();
        }
    }
    /**
     * A null list leaves the stored value untouched. Copying into a HashSet drops duplicates and
     * the order, so getStringList may return fewer names in a different order.
     */
    public static void setStringList(Context context, String key, ArrayList<String> names) {
        if (names != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Set<String> set = new HashSet<String>();
            for (String string : names) {
                set.add(string);
            }
            preferences.edit().putStringSet(key, set).apply();
        }

    }

}
