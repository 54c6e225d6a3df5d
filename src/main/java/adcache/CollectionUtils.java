/*
 * Static helpers: a null-or-empty test for collections, a connectivity check, an installed-package
 * check, launching a VIEW intent for a url, and extracting a query value from a url. The package
 * and launch helpers use DiscoverySdk's application context, so DiscoverySdk must be initialized
 * before they are called.
 */
package adcache;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that becomes false.
            DiscoverySdk.getInstance().getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the url in the app that views it, from the application context. */
    public static void launchUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required when starting an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            DiscoverySdk.getInstance().getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("CollectionUtils", "no app for " + url);
        }
    }

    /** The value after key (e.g. "ck=") up to the next '&', or null when the url has none. */
    public static String getUrlParam(String url, String key) {
        // Matches key anywhere in the url, not only at the start of a parameter. For "a?ck=7&x=1"
        // with "ck=": start is 2+3=5, the next '&' is at 6, and the result is "7".
        int start = url.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = url.indexOf('&', start);
        return end < 0 ? url.substring(start) : url.substring(start, end);
    }
}
