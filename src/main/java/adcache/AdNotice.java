package adcache;

/**
 * 事件通知接口
 */
public interface AdNotice {

}
