/*
 * Loads ads for a list of sources through the SDK's ad manager and relays results, shows and
 * clicks to one AdEventListener. Each load resets the click handler, replaces the current ad list
 * under the lock, and then notifies the listener. Shows and clicks are first reported to the ad
 * manager and then passed to the listener when one is set.
 */
package adcache;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pelmelix.common.utils.LogUtil;

public class NativeAdListLoader implements AdNotice {
	private List<AdSource> adSources;
	private AdEventListener listener;

	private List<AdDisplayModel> ads;

	private AdClickHandler clickHandler;
	private final Object lock = new Object();

	public NativeAdListLoader(List<AdSource> adSources) {
		this.adSources = adSources;
		clickHandler = new AdClickHandler();
		// Clicks on views that reach clickHandler take the same report-then-notify path as
		// handleClick.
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

	private void loadAds(List<AdSource> adSources, int mode) {
		DiscoverySdk.getInstance().getAdManager().getAds(adSources, mode, new NoOpListener() {
			@Override
			public void onAdsLoaded(int code, List<AdDisplayModel> loaded) {
				// Click flags are cleared before the new list is published.
				clickHandler.reset();
				synchronized (lock) {
					ads = loaded;
				}
				// With no listener, the new list is still stored and can be read through getAds.
				if (listener == null) {
					return;
				}
				listener.onEvent(NativeAdListLoader.this);
			}
		});
	}

	private void reportClick(AdDisplayModel m, Bundle b, boolean isReal) {
		DiscoverySdk.getInstance().getAdManager().onClickAd(m, b, isReal);
	}

	public List<AdDisplayModel> getAds() {
		return ads;
	}

	public void loadRealtimeAd() {
		LogUtil.debug("NativeAdList", "loadRealtimeAd()");
		// The manager receives copies rather than the held sources. A CloneNotSupportedException
		// ends the loop, so only the sources copied before it are requested.
		List<AdSource> copies = new ArrayList<AdSource>();
		try {
			for (AdSource adSource : adSources) {
				copies.add(adSource.copy());
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		loadAds(copies, 3);
	}

	public void reportDisplay(AdDisplayModel adDisplayModel, int phase) {
		DiscoverySdk.getInstance().getAdManager().reportAppPhase(adDisplayModel, phase);
	}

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

	public void handleClick(AdDisplayModel adDisplayModel, boolean isreal) {
		handleClick(adDisplayModel, null, isreal);
	}

	public void setListener(AdEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Removal is treated as a show with zero delay, so the listener also gets onAdShow.
	 */
	public void removeAd(AdDisplayModel m) {
		markDisplayed(m, 0);
	}

}
