/*
 * Stand-in for the SDK's manager base class (no registry serves the SDK): a manager is made with
 * onCreate(Context) and keeps the object that does its work.
 */
package pelmelix.common.creator;

import android.content.Context;

public abstract class BaseManagerC {
    private Object impl;

    public abstract void onCreate(Context context);

    protected void setImpl(Object impl) {
        this.impl = impl;
    }
}
