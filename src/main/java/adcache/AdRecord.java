package adcache;

/**
 * An ad with its display life cycle (weight, remaining display and click counts), as AdStore keeps
 * it and AdDao stores it.
 */
public class AdRecord {
    public UnifiedAdData adData;
    public AdItem item;

    public AdRecord(UnifiedAdData adData) {
        this.adData = adData;
        this.item = new AdLifeCycleItem();
        this.item.expireTime = adData.expireTime;
    }

    /** Past the ad's expireTime (epoch seconds). */
    public boolean isExpired() {
        return adData.expireTime < (int) (System.currentTimeMillis() / 1000);
    }

    /** Still to be shown: no display or click count used up. */
    public boolean isFresh() {
        return item.isAvailable();
    }
}
