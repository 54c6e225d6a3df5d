package adcache;

/**
 * 事件监听
 */
public interface AdEventListener {
    /** 事件通知 */
    @Deprecated
    void onEvent(AdNotice notice);
    /** 事件通知 */
    void onEventWithCode(AdNotice notice, int code);

    /** 广告展示回调 */
    void onAdShow(AdDisplayModel adDisplayModel);
    /** 广告点击回调 */
    void onAdClick(AdDisplayModel adDisplayModel);
}
