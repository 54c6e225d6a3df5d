/*
 * Static helpers over the policy DAO that record, per request id, the time after which a new
 * request is due and a stored boolean result of the previous request.
 */
package adcache;

import pelmelix.common.utils.LogUtil;

public  class AdRequestPolicy {
	public static void updateRequestTime(int requestId, int expireIn) {
		LogUtil.debug("AdRequestPolicy", "updateRequestTime() requestId : "+requestId + " time : "+expireIn);
		// The stored deadline is an absolute time in milliseconds, so expireIn is read as an
		// offset in milliseconds.
		DbManager.getInstance().getPolicyDao().setRequestTime(requestId, System.currentTimeMillis() + expireIn);
	}

	public static void setPreRequestResult(int requestId, boolean state) {
		DbManager.getInstance().getPolicyDao().setPreRequestResult(requestId, state);
	}

	public static  boolean needsRequest(int requestId) {
		long time = DbManager.getInstance().getPolicyDao().getRequestTime(requestId);
		// True when the deadline has passed or lies more than an hour ahead. For example, a
		// deadline two hours out counts as needing a request.
		return time < System.currentTimeMillis() || time - System.currentTimeMillis() > 3600000;
	}

	public static boolean getPreRequestResult(int requestId) {
		boolean preRequestResult = DbManager.getInstance().getPolicyDao().getPreRequestResult(requestId);
		LogUtil.debug("AdRequestPolicy","getPreRequestResult() requestId="+requestId + " state=" + preRequestResult);
		return preRequestResult;
	}
}
