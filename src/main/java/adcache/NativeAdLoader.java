/*
 * Single-source counterpart of the list loader: it requests ads for one AdSource, stores the
 * result under the lock and tells the listener. The listener gets a coded event for an empty
 * result, a batch event if it is an AdBatchEventListener, and a plain event otherwise. Clicks from
 * views through the click handler and clicks from handleClick both report to the ad manager before
 * calling onAdClick.
 */
package adcache;

import android.os.Bundle;

import java.util.List;

import pelmelix.common.utils.LogUtil;

public class NativeAdLoader implements AdNotice {
	private AdSource adSource;
	private List<AdDisplayModel> ads;
	private AdClickHandler clickHandler;
	private AdEventListener listener;

	private final Object lock = new Object();

	public NativeAdLoader(AdSource adSource) {
		this.adSource = adSource;
		clickHandler = new AdClickHandler();
		clickHandler.setCallback(new AdClickHandler.Callback() {
			@Override
			public void onAdClicked(AdDisplayModel m, Bundle b, boolean isReal) {
				reportClick(m, b, isReal);
				if (listener == null) {
					return;
				}
				listener.onAdClick(m);
			}
		});
	}

	private void loadAds(AdSource adSource, int mode) {

		DiscoverySdk.getInstance().getAdManager().getAdsForOne(adSource, mode, new NoOpListener() {
			@Override
			public void onAdsLoaded(int type, List<AdDisplayModel> ads) {
				// Click flags are cleared before the new result replaces the old one.
				clickHandler.reset();
				synchronized (lock) {
					NativeAdLoader.this.ads = ads;
				}
				if (listener == null) {
					return;
				}
				// A null or empty result reports the type code through onEventWithCode(this, type). A
				// non-empty one reports the ads without it.
				if (CollectionUtils.isEmpty(ads)) {
					listener.onEventWithCode(NativeAdLoader.this, type);
				} else {
					// A batch-capable listener receives the list directly instead of reading it
					// back through getAds.
					if (listener instanceof AdBatchEventListener) {
						((AdBatchEventListener) listener).onEventBatch(NativeAdLoader.this, ads);
					} else {
						listener.onEvent(NativeAdLoader.this);
					}
				}
			}
		});
	}

	private void reportClick(AdDisplayModel adDisplayModel, Bundle bundle, boolean isreal) {
		DiscoverySdk.getInstance().getAdManager().onClickAd(adDisplayModel, bundle, isreal);
	}

	public List<AdDisplayModel> getAds() {
		return ads;
	}

	public void loadRealtimeAd() {
		LogUtil.debug("NativeAd", "loadRealtimeAd()");
		// Starts from the original source, so a failed copy still requests with it rather than
		// with null.
		AdSource clone = adSource;
		try {
			clone = adSource.copy();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		loadAds(clone, 3);
	}

	public void reportDisplay(AdDisplayModel adDisplayModel, int phase) {
		DiscoverySdk.getInstance().getAdManager().reportAppPhase(adDisplayModel, phase);
	}

	/**
	 * Reports the show and its delay to the ad manager before onAdShow; removeAd passes 0 here.
	 */
	public void markDisplayed(AdDisplayModel adDisplayModel, long delay) {
		DiscoverySdk.getInstance().getAdManager().onShowAd(adDisplayModel, delay);
		if (listener == null) {
			return;
		}
		listener.onAdShow(adDisplayModel);
	}

	public void handleClick(AdDisplayModel adDisplayModel, Bundle bundle, boolean isreal) {
		reportClick(adDisplayModel, bundle, isreal);
		if (listener == null) {
			return;
		}
		listener.onAdClick(adDisplayModel);
	}

	/**
	 * Overload that sends no bundle.
	 */
	public void handleClick(AdDisplayModel adDisplayModel, boolean isreal) {
		handleClick(adDisplayModel, null, isreal);
	}

	public void setListener(AdEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Same as markDisplayed with zero delay, so listeners see onAdShow.
	 */
	public void removeAd(AdDisplayModel m) {
		markDisplayed(m, 0);
	}
}
