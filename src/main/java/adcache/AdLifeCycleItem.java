/*
 * Concrete ad item whose lifecycle hooks raise the state through Math.max over the rising FLAG
 * codes and log the weight and budgets. Display and click also adjust the weight when countWeight
 * is set, and each spends one unit of its matching budget when that budget is positive.
 */
package adcache;

import pelmelix.common.utils.LogUtil;

public class AdLifeCycleItem extends AdItem {

	@Override
	public void onReceive() {
		// Math.max keeps a later state, so receiving again after a click leaves FLAG_CLICKED in
		// place.
		mState = Math.max(mState, FLAG_RECEIVED);
		LogUtil.info( "ComAdLifeCycle", "AdLifeCycle onReceive:mWeight=" + weight + "|mRemainClickCount=" + remainClickCount);
	}

	@Override
	public void onTrans() {
		mState = Math.max(mState, FLAG_TRANS_BEGIN);
		LogUtil.info( "ComAdLifeCycle", "AdLifeCycle onTrans:mWeight=" + weight + "|mRemainClickCount=" + remainClickCount);
	}

	@Override
	public void onDownloadCompleted() {
		mState = Math.max(mState, FLAG_TRANS_END);
		LogUtil.info( "ComAdLifeCycle", "AdLifeCycle onDownloadCompleted:mWeight=" + weight + "|mRemainClickCount=" + remainClickCount);
	}

	@Override
	public void onAppOpen() {
		mState = Math.max(mState, FLAG_APP_OPEN);
		LogUtil.info( "ComAdLifeCycle", "AdLifeCycle onAppOpen:mWeight=" + weight + "|mRemainClickCount=" + remainClickCount);
	}

	@Override
	public void onDisplay(int maxWeight) {
		mState = Math.max(mState, FLAG_DISPLAYED);
		if (countWeight) {
			// The first display jumps the weight to the supplied maximum, or to 1 if that is 0,
			// and later displays add one. For example, weight 0 with maxWeight 7 gives 7, and the
			// next display gives 8.
			if (0 == weight) {
				weight = maxWeight;
				if (0 == weight) {
					++weight; // weight must not stay 0
				}
			} else {
				++weight;
			}
		}
		// A -1 budget stays unlimited; a positive one counts down to 0, at which point isAvailable
		// turns false.
		if (remainDisplayCount > 0) {
			--remainDisplayCount;
		}
		lastDisplayTime = System.currentTimeMillis();
		LogUtil.info( "ComAdLifeCycle", "AdLifeCycle onDisplay:mWeight=" + weight + "|maxweight=" + maxWeight + "|mRemainDisplayCount=" + remainDisplayCount);
	}

	@Override
	public void onClick() {
		mState = Math.max(mState, FLAG_CLICKED);
		if (countWeight) {
			// A click adds twice what a repeat display adds.
			weight += 2;
		}
		if (remainClickCount > 0) {
			--remainClickCount;
		}
		LogUtil.info( "ComAdLifeCycle", "AdLifeCycle onClick:mWeight=" + weight + "|mRemainClickCount=" + remainClickCount);
	}
}
