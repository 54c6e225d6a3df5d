/*
 * Stand-in for the ad network that the app hands to DiscoverySdk.setNetwork (the ad server is not
 * rebuilt here): every request is answered at once with state 0 and the response left empty, so
 * there are no ads.
 */
package adcache;

import com.qq.taf.jce.JceStruct;

public class NoAdNetwork implements AdNetwork {
    @Override
    public void sendRequest(int flag, JceStruct request, JceStruct response, AdResponseCallback adResponseCallback, long time) {
        adResponseCallback.onResponse(0, response);
    }
}
