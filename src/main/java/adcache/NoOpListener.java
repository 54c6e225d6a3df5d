package adcache;

import java.util.List;

/**
 * 空操作监听器实现
 * 所有方法均为空实现，不执行任何操作
 */
public class NoOpListener implements AdCacheManager.AdCallback {
    /**
     * 广告加载完成回调（空实现）
     * @param state 状态码
     * @param adDisplayModels 广告展示模型列表
     */
    @Override
    public void onAdsLoaded(int state, List<AdDisplayModel> adDisplayModels) {
        // 空操作
    }
}
