/*
 * Callback for reporting a selected count and refreshing a left-time display.
 */
package com.fenbebex.boost.clean.applock.activity;

public interface SelectCallBack {
    public void selectCount(int count);

    public void refreshLeftTimeUI();
}
