/*
 * Base state for a cached ad: display and click budgets, an expiry in epoch seconds, a weight used
 * for ordering, and a lifecycle state. isAvailable combines the budgets and the expiry, while
 * subclasses implement the lifecycle hooks that change state, weight and budgets.
 */
package adcache;

public abstract class AdItem implements Comparable {
	/**
	 * State codes rise in lifecycle order, so a subclass can advance state with Math.max and never
	 * move it back.
	 */
	public static final int FLAG_RECEIVED = 0x02;
	public static final int FLAG_DISPLAYED = 0x03;
	public static final int FLAG_CLICKED = 0x04;
	public static final int FLAG_TRANS_BEGIN = 0x05;
	public static final int FLAG_TRANS_END = 0x06;
	public static final int FLAG_APP_OPEN = 0x0A;

	String key; // may be null

	public int expireTime;
	public int weight;
	public int remainDisplayCount; // remain display count
	public int remainClickCount; // remain click count

	public boolean countWeight;

	private final int id = -1;

	public long lastDisplayTime;

	protected int mState;
	{
		// A budget of -1 means unlimited, because only exactly 0 makes the item unavailable.
		remainDisplayCount = -1;
		remainClickCount = -1;
		weight = 0;
		lastDisplayTime = 0;
		countWeight = true;
		mState = FLAG_RECEIVED;
	}

	public AdItem() {

	}

	/**
	 * Compares in whole seconds, so expireTime must hold epoch seconds, not milliseconds.
	 */
	private boolean isExpired() {
		int time = (int) (System.currentTimeMillis() / 1000);
		return expireTime < time;
	}

	boolean isAvailable() {
		if (remainClickCount == 0) {
			return false;
		}
		if (remainDisplayCount == 0) {
			return false;
		}
		return !isExpired();
	}

	/**
	 * Sets the expiry five seconds in the past, so isAvailable returns false right away.
	 */
	void expireSoon() {
		expireTime = (int) (System.currentTimeMillis() / 1000) - 5;
	}

	/**
	 * Compares explicitly instead of subtracting, which avoids int overflow; for example, weights
	 * 3 and 5 give -1.
	 */
	public int compareWeight(AdItem another) {
		return weight < another.weight ? -1 : weight > another.weight ? 1 : 0;
	}

	@Override
	public int compareTo(Object another) { // from low to high
		return compareWeight((AdItem) another);
	}

	public int getState() {
		return mState;
	}

	public abstract void onDisplay(int maxWeight);

	public abstract void onClick();

	public abstract void onReceive();

	public abstract void onTrans();

	public abstract void onDownloadCompleted();

	public abstract void onAppOpen();
}
