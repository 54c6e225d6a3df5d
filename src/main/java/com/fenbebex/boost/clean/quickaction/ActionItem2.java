package com.fenbebex.boost.clean.quickaction;

import android.view.View;

/**
 * One entry of a QuickAction2 menu: its title and what a tap on it does.
 */
public class ActionItem2 {
    private String title;
    private View.OnClickListener onClickListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
