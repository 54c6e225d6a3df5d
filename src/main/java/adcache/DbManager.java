/*
 * Lazily created, process-wide holder for the three DAOs; AdDao and CacheDao share one DbHelper
 * built from the SDK's application context.
 */
package adcache;

import pelmelix.common.utils.LogUtil;

public class DbManager {
	private AdDao adDao;
	private CacheDao cacheDao;
	private PolicyDao policyDao;

	private static volatile DbManager instance;

	/**
	 * Double-checked locking; volatile lets other threads see the fully constructed instance.
	 */
	public static DbManager getInstance() {
		if (instance == null) {
			synchronized (DbManager.class) {
				if (instance == null) {
					instance = new DbManager();
				}
			}
		}
		return instance;
	}

	private DbManager() {
		LogUtil.debug( "DbMgr", "DbMgr()");
		DbHelper helper = new DbHelper(DiscoverySdk.getInstance().getApplicationContext());
		adDao = new AdDao(helper);
		cacheDao = new CacheDao(helper);
		policyDao = new PolicyDao();
	}

	public AdDao getAdDao() {
		return adDao;
	}

	public CacheDao getCacheDao() {
		return cacheDao;
	}

	public PolicyDao getPolicyDao() {
		return policyDao;
	}
}
