package adcache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cached ads' life cycles in memory, one record per uniqueKey.
 */
public class AdStore {
    private final Map<String, AdRecord> records = new LinkedHashMap<String, AdRecord>();

    public AdStore() {
    }

    /**
     * Names of the ads of a request id that are still available, lowest weight (least shown)
     * first. Never null.
     */
    public synchronized List<String> getAdKeys(int requestId) {
        List<AdRecord> available = new ArrayList<AdRecord>();
        for (AdRecord record : records.values()) {
            if (record.adData.requestId == requestId && record.item.isAvailable()) {
                available.add(record);
            }
        }
        Collections.sort(available, new Comparator<AdRecord>() {
            @Override
            public int compare(AdRecord a, AdRecord b) {
                return a.item.compareTo(b.item);
            }
        });
        List<String> keys = new ArrayList<String>(available.size());
        for (AdRecord record : available) {
            keys.add(record.adData.adName);
        }
        return keys;
    }

    /** A record loaded from the database; one already in memory is newer and stays. */
    public synchronized void addRecord(AdRecord record) {
        if (!records.containsKey(record.adData.uniqueKey)) {
            records.put(record.adData.uniqueKey, record);
        }
    }

    /** A record fetched from the server replaces the one in memory. */
    public synchronized void updateRecord(AdRecord record) {
        records.put(record.adData.uniqueKey, record);
    }

    public synchronized void markExpired(UnifiedAdData adData) {
        AdItem item = findItem(adData);
        if (item != null) {
            item.expireSoon();
        }
    }

    /** The display takes the highest weight among the ads of its request id. */
    public synchronized AdItem recordShow(UnifiedAdData adData) {
        AdItem item = findItem(adData);
        if (item == null) {
            return null;
        }
        int maxWeight = 0;
        for (AdRecord record : records.values()) {
            if (record.adData.requestId == adData.requestId) {
                maxWeight = Math.max(maxWeight, record.item.weight);
            }
        }
        item.onDisplay(maxWeight);
        return item;
    }

    public synchronized AdItem recordClick(UnifiedAdData adData) {
        AdItem item = findItem(adData);
        if (item != null) {
            item.onClick();
        }
        return item;
    }

    public synchronized AdItem recordPhase5(UnifiedAdData adData) {
        AdItem item = findItem(adData);
        if (item != null) {
            item.onTrans();
        }
        return item;
    }

    public synchronized AdItem recordPhase6(UnifiedAdData adData) {
        AdItem item = findItem(adData);
        if (item != null) {
            item.onDownloadCompleted();
        }
        return item;
    }

    public synchronized AdItem recordPhase10(UnifiedAdData adData) {
        AdItem item = findItem(adData);
        if (item != null) {
            item.onAppOpen();
        }
        return item;
    }

    private AdItem findItem(UnifiedAdData adData) {
        AdRecord record = records.get(adData.uniqueKey);
        return record == null ? null : record.item;
    }
}
