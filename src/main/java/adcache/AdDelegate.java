package adcache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import pelmelix.common.module.ad.AdAppReportResult;
import pelmelix.common.module.ad.BaseAdEntity;
import pelmelix.common.module.ad.StyleAdEntity;

/**
 * AdManager's work on the ad cache. Entities handed out are kept with the display model they came
 * from, so later display, click and app reports reach the cached ad.
 */
public class AdDelegate {
    /** Answer from the cache; fetch the positions that have no ads cached. */
    private static final int REQUEST_MODE = 0;

    private final Map<BaseAdEntity, AdDisplayModel> models = Collections.synchronizedMap(new HashMap<BaseAdEntity, AdDisplayModel>());

    public AdDelegate() {
    }

    /** The app starts the SDK at its own start; a manager made before that starts it here (first call only). */
    public void onCreate(Context context) {
        DiscoverySdk.init(context);
    }

    /** The cache loads each position on its first request, so nothing is prepared ahead. */
    public void init() {
    }

    public void release() {
        models.clear();
    }

    public void clearAdEntity(BaseAdEntity entity) {
        models.remove(entity);
    }

    /** Waits up to timeoutMs for the cache's answer; null when it has not come by then. */
    public List<StyleAdEntity> getMultPositionAd(AdRequest request, long timeoutMs) {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<AdDisplayModel>> loaded = new AtomicReference<List<AdDisplayModel>>();
        DiscoverySdk.getInstance().getAdManager().getAds(request.sources, REQUEST_MODE, new AdCacheManager.AdCallback() {
            @Override
            public void onAdsLoaded(int code, List<AdDisplayModel> list) {
                loaded.set(list);
                done.countDown();
            }
        });
        try {
            if (!done.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                return null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        List<StyleAdEntity> entities = new ArrayList<StyleAdEntity>();
        if (loaded.get() != null) {
            for (AdDisplayModel model : loaded.get()) {
                StyleAdEntity entity = StyleAdEntity.parserFormAdDisplayModel(model);
                if (entity != null) {
                    entities.add(entity);
                    models.put(entity, model);
                }
            }
        }
        return entities;
    }

    public StyleAdEntity getSimplePositionAd(AdRequest request, long timeoutMs) {
        List<StyleAdEntity> entities = getMultPositionAd(request, timeoutMs);
        if (CollectionUtils.isEmpty(entities)) {
            return null;
        }
        for (int i = 1; i < entities.size(); i++) {
            models.remove(entities.get(i));
        }
        return entities.get(0);
    }

    public void onAdDisplay(BaseAdEntity entity) {
        AdDisplayModel model = models.get(entity);
        if (model != null) {
            DiscoverySdk.getInstance().getAdManager().onShowAd(model, 0);
        }
    }

    /** The app opens the entity's own jump or download url; the click is only recorded here. */
    public void onAdClick(BaseAdEntity entity) {
        AdDisplayModel model = models.get(entity);
        if (model != null) {
            DiscoverySdk.getInstance().getAdManager().onClickAd(model, null, false);
        }
    }

    public AdAppReportResult onAdAppDownloadStart(BaseAdEntity entity) {
        if (!isApp(entity)) {
            return AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE;
        }
        reportPhase(entity, 5);
        return AdAppReportResult.SUCCEED;
    }

    public AdAppReportResult onAdAppDownloadSucceed(BaseAdEntity entity, String appPath) {
        if (!isApp(entity)) {
            return AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE;
        }
        if (appPath == null || !new File(appPath).exists()) {
            return AdAppReportResult.APP_FILE_NOT_EXIST;
        }
        reportPhase(entity, 6);
        return AdAppReportResult.SUCCEED;
    }

    public AdAppReportResult onAdAppInstall(BaseAdEntity entity) {
        if (!isApp(entity)) {
            return AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE;
        }
        if (!CollectionUtils.isAppInstalled(((StyleAdEntity) entity).mPkgName)) {
            return AdAppReportResult.APP_NOT_INSTALL;
        }
        return AdAppReportResult.SUCCEED;
    }

    public AdAppReportResult onAdAppActive(BaseAdEntity entity) {
        if (!isApp(entity)) {
            return AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE;
        }
        if (!CollectionUtils.isAppInstalled(((StyleAdEntity) entity).mPkgName)) {
            return AdAppReportResult.APP_NOT_ACTIVE;
        }
        reportPhase(entity, 10);
        return AdAppReportResult.SUCCEED;
    }

    private static boolean isApp(BaseAdEntity entity) {
        return entity instanceof StyleAdEntity && ((StyleAdEntity) entity).mAdType == StyleAdEntity.AD_TYPE.APP;
    }

    private void reportPhase(BaseAdEntity entity, int phase) {
        AdDisplayModel model = models.get(entity);
        if (model != null) {
            DiscoverySdk.getInstance().getAdManager().reportAppPhase(model, phase);
        }
    }
}
