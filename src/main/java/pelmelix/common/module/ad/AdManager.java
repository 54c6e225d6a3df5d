/*
 * Fronts an AdDelegate for fetching ads and reporting what happens to them, adding argument
 * checks, timing and log lines around each call. onCreate must run first, because it creates the
 * delegate and hands it to setImpl; every other method dereferences adDelegate, so calling one
 * earlier throws a NullPointerException. The two fetch methods go through buildRequest, which
 * rejects main-thread calls, negative timeouts and unconfigured configs before the delegate is
 * asked. The report methods pass the entity straight to the delegate, with a log line before the
 * call and one after it that gives the elapsed milliseconds.
 */
package pelmelix.common.module.ad;

import android.content.Context;
import android.os.Looper;

import java.util.List;

import pelmelix.common.creator.BaseManagerC;
import pelmelix.common.utils.TmsLog;

import adcache.AdDelegate;
import adcache.AdRequest;

public class AdManager extends BaseManagerC {

	/**
	 * Created in onCreate and null until then.
	 */
	private AdDelegate adDelegate;

	/**
	 * Shared by both fetch methods, so they reject bad input the same way before any delegate
	 * work; every failed check throws instead of returning null.
	 */
	private AdRequest buildRequest(AdConfig adConfig, long timeOut) {

		// Runs first, so a main-thread caller is rejected even when the other arguments are also
		// bad.
		assertNotMainThread();

		// Zero passes this check; only negative values such as -1 throw.
		if (timeOut < 0) {
			throw new IllegalArgumentException("TimeoutMillis less than zero");
		}
		AdRequest request = new AdRequest(adConfig);
		// AdRequest.isConfigured decides whether this business has ads set up; the message embeds
		// AdConfig.toString, for example Business:[CLEAN]OtherInput:[null].
		if (!AdRequest.isConfigured(request)) {
			throw new IllegalArgumentException("[AdConfig ："
					+ adConfig + "] Ad Not Config ");
		}

		return request;
	}

	private void assertNotMainThread() {
		// Compares the calling thread's Looper with the main one; a background thread that has no
		// Looper gets null here and passes.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException(
					"calling on main thread may lead to deadlock and/or ANRs");
		}
	}

	public void clearAdEntity(BaseAdEntity entity) {
		adDelegate.clearAdEntity(entity);
	}

	/**
	 * Blocking fetch of several ads; the delegate's result can be null, which the closing log line
	 * prints as "null" instead of a count.
	 */
	public List<StyleAdEntity> getMultPositionAd(AdConfig adConfig, long timeOut) {

		AdRequest request = buildRequest(adConfig, timeOut);

		// Wall-clock start, used only for the exec time in the closing log line.
		long startTime = System.currentTimeMillis();
		TmsLog.log("AdManager", "[AdConfig : " + adConfig + "]" + "[[TimeoutMillis : "
				+ timeOut + "]" + " getMultPositionAd start...");
		List<StyleAdEntity> entities = adDelegate.getMultPositionAd(request, timeOut);
		TmsLog.log("AdManager", "[AdConfig : " + adConfig + "]"
				+ "[[TimeoutMillis : " + timeOut + "]"
				+ " getMultPositionAd result : "
				+ ((entities == null) ? "null" : (entities.size() + ""))
				+ " exec time : " + (System.currentTimeMillis() - startTime)
				+ " end...");
		return entities;
	}

	/**
	 * Single-ad counterpart of getMultPositionAd with the same checks; the returned entity's whole
	 * toString goes into the closing log line.
	 */
	public StyleAdEntity getSimplePositionAd(AdConfig adConfig, long timeOut) {

		AdRequest request = buildRequest(adConfig, timeOut);

		long startTime = System.currentTimeMillis();
		TmsLog.log("AdManager", "[AdConfig : " + adConfig + "]" + "[[TimeoutMillis : "
				+ timeOut + "]" + " getSimplePositionAd start...");

		StyleAdEntity entity = adDelegate.getSimplePositionAd(request, timeOut);
		TmsLog.log("AdManager", "[AdConfig : " + adConfig + "]" + "[[TimeoutMillis : "
				+ timeOut + "]" + " getSimplePositionAd result : " + entity
				+ " exec time : " + (System.currentTimeMillis() - startTime)
				+ " end...");
		return entity;
	}

	/**
	 * Forwards to the delegate and needs onCreate to have run first.
	 */
	public void init() {
		adDelegate.init();
	}

	/**
	 * Must precede every other call: the delegate is created, given the context, and then
	 * registered through setImpl.
	 */
	@Override
	public void onCreate(Context context) {

		this.adDelegate = new AdDelegate();
		this.adDelegate.onCreate(context);
		setImpl(adDelegate);
	}

	/**
	 * The four install-flow reports are synchronized on this manager, so only one of them runs at
	 * a time per instance; the log notes the start and elapsed time but not the returned result.
	 */
	public synchronized AdAppReportResult onAdAppActive(BaseAdEntity entity) {
		long startTime = System.currentTimeMillis();
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]"
				+ " onAdAppActive start...");
		AdAppReportResult result = adDelegate.onAdAppActive(entity);
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]"
				+ " onAdAppActive exec time : "
				+ (System.currentTimeMillis() - startTime) + " end...");
		return result;
	}

	public synchronized AdAppReportResult onAdAppDownloadStart(
			BaseAdEntity entity) {
		long startTime = System.currentTimeMillis();
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]"
				+ " onAdAppDownloadStart start...");
		AdAppReportResult result = adDelegate.onAdAppDownloadStart(entity);
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]"
				+ " onAdAppDownloadStart exec time : "
				+ (System.currentTimeMillis() - startTime) + " end...");
		return result;
	}

	public synchronized AdAppReportResult onAdAppDownloadSucceed(
			BaseAdEntity entity, String appPath) {
		long startTime = System.currentTimeMillis();
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]" + "[[appPath : "
				+ appPath + "]" + " onAdAppDownloadSucceed start...");
		AdAppReportResult result = adDelegate.onAdAppDownloadSucceed(entity,
				appPath);
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]" + "[[appPath : "
				+ appPath + "]" + " onAdAppDownloadSucceed exec time : "
				+ (System.currentTimeMillis() - startTime) + " end...");
		return result;
	}

	public synchronized AdAppReportResult onAdAppInstall(BaseAdEntity entity) {
		long startTime = System.currentTimeMillis();
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]"
				+ " onAdAppInstall start...");
		AdAppReportResult result = adDelegate.onAdAppInstall(entity);
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]"
				+ " onAdAppInstall exec time : "
				+ (System.currentTimeMillis() - startTime) + " end...");
		return result;
	}

	/**
	 * Not synchronized, unlike the install-flow reports, so it can overlap with them.
	 */
	public void onAdClick(BaseAdEntity entity) {
		long startTime = System.currentTimeMillis();
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]" + " onAdClick start...");
		adDelegate.onAdClick(entity);
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]"
				+ " onAdClick exec time : "
				+ (System.currentTimeMillis() - startTime) + " end...");
	}

	public void onAdDisplay(BaseAdEntity entity) {
		long startTime = System.currentTimeMillis();
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]"
				+ " onAdDisplay start...");
		adDelegate.onAdDisplay(entity);
		TmsLog.log("AdManager", "[BaseAdEntity : " + entity + "]"
				+ " onAdDisplay exec time : "
				+ (System.currentTimeMillis() - startTime) + " end...");
	}

	/**
	 * Forwards to the delegate; the field is not cleared, so later calls still reach the same
	 * delegate.
	 */
	public void release() {
		adDelegate.release();
	}
}
