/*
 * Stand-in for the ad cache's event reports to the ad server (not rebuilt here): every report is
 * dropped.
 */
package adcache;

import java.util.List;

public class AdEventDispatcher {
    public void flushReports() {
    }

    public void reportNewAds(List<AdRecord> records) {
    }

    public void reportPhase(UnifiedAdData adData, int phase) {
    }

    public void reportTimedPhase(UnifiedAdData adData, int phase, long time) {
    }
}
