/*
 * Holds one process-wide instance that owns the ad cache manager, a local data store exposed as
 * the dispatcher, the app context and a network implementation. init must run before getInstance,
 * and setNetwork before getNetwork, or those getters throw NullPointerException. Listeners are
 * registered with the separate Dispatcher singleton rather than stored here.
 */
package adcache;

import android.content.Context;

/**
 * 该类为广告的入口类.
 */
public class DiscoverySdk {
	public static String TAG = "DiscoverySdk";
	
    private LocalDataStore dispatcher;
    private static DiscoverySdk sInstance;
    private AdCacheManager adManager;
    private Context appContext;

    /**
     * 构造方法
     */
    private DiscoverySdk(Context mContext) {
    	this.appContext = mContext;
        // Both helpers receive the same context passed to init, which is also kept as the
        // application context.
        adManager = new AdCacheManager(mContext);
 	  dispatcher = new LocalDataStore(mContext);
    }

    /**
     * Stays null until setNetwork is called; no default implementation is created.
     */
    private AdNetwork network;

    /**
     * 获取单例
     */
    public static DiscoverySdk getInstance() {
    	if (sInstance == null) {
    		throw new NullPointerException("please call sdkInitialize() firstly!!");
    	}
    	
        return sInstance;
    }

    /**
     * 初始化
     */
    public synchronized static void init(Context context) {
    	// Repeated calls keep the first instance, so a later context is ignored; synchronized
    	// stops two threads from each creating one.
    	if (sInstance != null) {
    		return;
    	}
    	
        sInstance = new DiscoverySdk(context);
    }

    /**
     * 获取network对象
     * @return AdNetwork
     */
    public AdNetwork getNetwork() {
        if (network == null) {
            throw new NullPointerException("please call setIProNetwork() firstly!!");
        }
        return network;
    }

    /**
     * 获取AdCacheManager对象
     * @return AdCacheManager
     */
    public AdCacheManager getAdManager() {
        return adManager;
    }

   /**
     * 获取AdDispatcher对象
     * @return AdDispatcher
     */
    public AdDispatcher getDispatcher() {
		// The LocalDataStore is handed out through the AdDispatcher interface.
		return dispatcher;
	}

    /**
     * 添加广告回调监听器
     * @param listener 广告回调接口
     */
    public void addListener(AdActionCallback listener) {
    	Dispatcher.getInstance().register(listener);
	}

    /**
     * 设置network对象
     * @param value AdNetwork网络接口实现
     */
    public void setNetwork(AdNetwork value) {
        this.network = value;
    }

    /**
     * 获取应用上下文
     * @return Context应用上下文
     */
    public Context getApplicationContext()  {
        return appContext;
    }
}
