/*
 * Stores, for each request id, the last request time and the pre-request result in the ad_policy
 * preferences file, with one key per id made from a prefix plus the id.
 */
package adcache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AdRequestPolicy's values per request id, in the SDK context's preferences.
 */
public class PolicyDao {
    private final SharedPreferences prefs;

    public PolicyDao() {
        // DiscoverySdk must be initialized before construction, because the preferences come from
        // its application context.
        prefs = DiscoverySdk.getInstance().getApplicationContext().getSharedPreferences("ad_policy", Context.MODE_PRIVATE);
    }

    public void setRequestTime(int requestId, long timeMillis) {
        // apply writes to disk asynchronously, but the getters see the new value at once.
        prefs.edit().putLong("request_time_" + requestId, timeMillis).apply();
    }

    /** 0 when never set. */
    public long getRequestTime(int requestId) {
        return prefs.getLong("request_time_" + requestId, 0);
    }

    public void setPreRequestResult(int requestId, boolean state) {
        prefs.edit().putBoolean("pre_request_" + requestId, state).apply();
    }

    public boolean getPreRequestResult(int requestId) {
        return prefs.getBoolean("pre_request_" + requestId, false);
    }
}
