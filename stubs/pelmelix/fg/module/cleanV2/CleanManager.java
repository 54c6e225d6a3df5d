/*
 * Replacement for the cleaning SDK's clean manager (no registry serves the SDK). Its rules are
 * local, so a rule update ends at once.
 */
package pelmelix.fg.module.cleanV2;

import android.content.Context;

public class CleanManager {
    private final Context context;

    public CleanManager(Context context) {
        this.context = context;
    }

    public void updateRule(IUpdateCallBack callBack, long timeout) {
        callBack.updateEnd(0);
    }
}
