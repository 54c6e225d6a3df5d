package adcache;

import com.qq.taf.jce.JceStruct;

/**
 * 接收网络请求回调的接口
 * 当网络请求完成后回调接口
 */
public interface AdResponseCallback {
    /**
     * 请求响应回调方法
     * @param state 网络请求状态
     * @param respond 响应的JCE对象
     */
    void onResponse(int state, JceStruct respond);
}
