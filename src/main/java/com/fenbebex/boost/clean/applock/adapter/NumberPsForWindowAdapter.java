package com.fenbebex.boost.clean.applock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenbebex.boost.clean.applock.mode.NumberInfo;
import com.fenbebex.boost.clean.applock.service.NumberItemClickCallBack;

import java.util.ArrayList;

/**
 * The PIN pad of the lock window. The window's grid has no item click listener, so each key
 * reports its own tap, by position, to the callback.
 */
public class NumberPsForWindowAdapter extends NumberPsAdapter {
    private final NumberItemClickCallBack callBack;

    public NumberPsForWindowAdapter(Context context, ArrayList<NumberInfo> list, boolean isUnLock, NumberItemClickCallBack callBack) {
        super(context, list, isUnLock);
        this.callBack = callBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (isEnabled(position)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onItemClickCallBack(position);
                }
            });
        } else {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        return view;
    }
}
