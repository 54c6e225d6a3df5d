/*
 * Sends a JCE request and delivers the result through an AdResponseCallback.
 */
package adcache;

import com.qq.taf.jce.JceStruct;

/**
 * 网络操作接口
 */
public interface AdNetwork {
    void sendRequest(int flag, JceStruct request, JceStruct response, AdResponseCallback adResponseCallback, long time);
}
