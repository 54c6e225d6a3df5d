/*
 * Replacement for the MagicIndicator tab strip library (no registry serves it), written from this
 * app's callers: a tab title (a View) that follows the pager's selection.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** While the pager moves: 1 when this title's page fills the pager, 0 when it is out of sight. */
    void onShown(int index, int totalCount, float shownPercent);
}
