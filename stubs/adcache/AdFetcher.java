/*
 * Stand-in for the ad cache's server fetch (the ad protocol is not rebuilt here): it hands the
 * request to the network that DiscoverySdk was given and answers every source with no ads, a
 * non-null empty result, with the network's state as the error code.
 */
package adcache;

import android.util.SparseArray;

import com.qq.taf.jce.JceStruct;

import java.util.List;

public class AdFetcher {
    public interface Callback {
        void onDataCallback(SparseArray<List<AdRecord>> ads);

        void onRequestFinished(SparseArray<List<AdRecord>> ads, int errorCode);
    }

    public void fetch(List<AdSource> sources, final Callback callback) {
        DiscoverySdk.getInstance().getNetwork().sendRequest(0, null, null, new AdResponseCallback() {
            @Override
            public void onResponse(int state, JceStruct respond) {
                SparseArray<List<AdRecord>> none = new SparseArray<List<AdRecord>>();
                callback.onDataCallback(none);
                callback.onRequestFinished(none, state);
            }
        }, 0);
    }
}
