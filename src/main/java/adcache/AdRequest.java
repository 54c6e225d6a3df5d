package adcache;

import java.util.ArrayList;
import java.util.List;

import pelmelix.common.module.ad.AdConfig;

/**
 * The ad positions of an AdConfig's business. This app's business, 清理 (CLEAN), has one position;
 * every other business has none, so AdManager refuses it as not configured.
 */
public class AdRequest {
    /** Request and position id of the CLEAN position. */
    static final int CLEAN_POSITION_ID = 1;

    final List<AdSource> sources = new ArrayList<AdSource>(1);

    public AdRequest(AdConfig adConfig) {
        if (adConfig != null && adConfig.getBusiness() == AdConfig.BUSINESS.CLEAN) {
            AdSource source = new AdSource();
            source.requestId = CLEAN_POSITION_ID;
            source.positionId = CLEAN_POSITION_ID;
            source.advNum = 1;
            sources.add(source);
        }
    }

    public static boolean isConfigured(AdRequest request) {
        return !CollectionUtils.isEmpty(request.sources);
    }
}
