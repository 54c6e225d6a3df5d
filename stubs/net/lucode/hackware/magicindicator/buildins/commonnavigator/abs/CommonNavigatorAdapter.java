/*
 * Replacement for the MagicIndicator tab strip library (no registry serves it), written from this
 * app's callers: the screen's source of tab titles and of the underline indicator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
