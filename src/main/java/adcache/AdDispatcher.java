/*
 * Operations the ad code calls to report a displayed ad, send events, store a string under a path,
 * and open an ad, a URL or a package.
 */
package adcache;

import android.os.Bundle;

public interface AdDispatcher {
    /** 上报广告 */
    void report(AdDisplayModel displayModel);
    /** 发送事件 */
    void dispatchEvent(String variable, boolean status, int what, boolean sync, Bundle extParam);

    void putString(String path, String value);

    void openAd(AdDisplayModel displayModel);

    void openUrl(String url, boolean inner, int requestCode, boolean isDeepLink, Bundle extras);

    void openPackage(String packageName, String channelId);
}
