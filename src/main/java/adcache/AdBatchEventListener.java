/*
 * Extends the event listener with a batch callback carrying several display models at once.
 */
package adcache;

import java.util.List;

/**
 * 事件监听
 */
public interface AdBatchEventListener extends AdEventListener {
    void onEventBatch(AdNotice notice, List<AdDisplayModel> adDisplayModels);
}
