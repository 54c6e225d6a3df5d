/*
 * Thin wrappers over android.util.Log at debug and warning level, so all cache logging goes
 * through one helper.
 */
package adcache;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
