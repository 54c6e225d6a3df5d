package com.fenbebex.boost.clean.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: sets TAG, mContext and mActivity before the subclass code runs, and
 * calls initViewAndEvent() once, right after the layout is set.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViewAndEvent();
    }

    public abstract void initViewAndEvent();
}
