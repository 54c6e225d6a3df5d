/*
 * Process-wide fan-out of action reports. register adds a callback, and report calls every
 * registered callback in registration order with the same id, payload and count.
 */
package adcache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the cache's feature reports (264529 fill result, 264627 fetch) to the listeners added
 * through DiscoverySdk.addListener.
 */
public class Dispatcher {
    private static final Dispatcher instance = new Dispatcher();

    /**
     * Copy-on-write lets a callback be registered during a report without a
     * ConcurrentModificationException; each report iterates the snapshot taken when it started. A
     * callback registered twice is called twice.
     */
    private final List<AdActionCallback> callbacks = new CopyOnWriteArrayList<AdActionCallback>();

    public static Dispatcher getInstance() {
        return instance;
    }

    public void register(AdActionCallback callback) {
        callbacks.add(callback);
    }

    public void report(int id, String payload, int count) {
        for (AdActionCallback callback : callbacks) {
            callback.onAction(id, payload, count);
        }
    }
}
