package adcache;

public class AdUtils {
    /** The url that opens a deep-link ad in its app. */
    public static String buildDeepLinkUrl(UnifiedAdData adData) {
        return adData.deepLinkUrl;
    }
}
