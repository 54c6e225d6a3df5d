/*
 * Turns taps on ad views into callback reports and resets per-ad click flags on the main thread.
 * onClick reads an ad key and a Bundle from tags on the tapped view, looks the key up in
 * modelsByTag and, when both a callback and a model exist, passes them on as a real click. reset
 * can be called from any thread: it clears the flags at once on the main looper or posts that work
 * there.
 */
package adcache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import pelmelix.common.utils.LogUtil;

public class AdClickHandler implements View.OnClickListener {

	public interface Callback {
		public void onAdClicked(final AdDisplayModel model, final Bundle bundle, final boolean isReal);
	}

	private Callback callback;
	private List<String> pendingTags = new ArrayList<String>(5);

	private HashMap<String, WeakReference<View>> viewsByTag = new HashMap<String, WeakReference<View>>(5);
	private HashMap<String, Boolean> clickedFlags = new HashMap<String, Boolean>(5);
	private HashMap<String, AdDisplayModel> modelsByTag = new HashMap<String, AdDisplayModel>(5);
	private HashMap<String, Runnable> pendingRunnables = new HashMap<String, Runnable>(5);

	/**
	 * Bound to the main looper, so a reset from a background thread updates clickedFlags on the
	 * main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Sets every existing entry to false without removing keys; putting over keys already present
	 * does not change the map's structure, so the keySet loop can keep going.
	 */
	private void resetClickedFlags() {
		Set<String> keySet = clickedFlags.keySet();
		if (keySet == null) {
			return;
		}
		for (String k : keySet) {
			clickedFlags.put(k, false);
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		if (callback == null) {
			return;
		}
		// Key and bundle come from view tags under two fixed ids; a view with no key tag gives
		// null, which the lookup below handles like any unknown key.
		String key = (String) v.getTag(0x04FFFFFF);
		Bundle bundle = (Bundle) v.getTag(0x05ffffff);

		AdDisplayModel model = modelsByTag.get(key);
		if (null == model) {
			LogUtil.warn("DisplayControl", "null == model");
			return;
		}
		callback.onAdClicked(model, bundle, true);
	}

	public void reset() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			resetClickedFlags();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					resetClickedFlags();
				}
			});
		}
	}
}
