/*
 * Stand-in for the SDK's module log (no registry serves the SDK): writes to android.util.Log.
 */
package pelmelix.common.utils;

import android.util.Log;

public class TmsLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
