/*
 * Saves and reads a flashlight on/off flag under the "flashlight" key through ConfigUtils, reading
 * false when nothing has been stored.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;

public class ResidenNotifyUtil {

    public static void swichFlashLight(Context context, boolean state) {
        ConfigUtils.setBoolean(context, "flashlight", state);
    }

    public static boolean getFlashLightState(Context context) {
        return ConfigUtils.getBoolean(context, "flashlight", false);
    }
}
