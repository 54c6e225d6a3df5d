package com.fenbebex.boost.clean.applock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.mode.NumberInfo;

import java.util.ArrayList;

/**
 * The twelve keys of the PIN pad (1-9, a blank, 0, delete) for a GridView whose item click
 * listener takes the taps. isUnLock picks the light keys of the lock screens over the dark ones of
 * the setup screen.
 */
public class NumberPsAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final ArrayList<NumberInfo> list;
    protected final boolean isUnLock;

    public NumberPsAdapter(Context context, ArrayList<NumberInfo> list, boolean isUnLock) {
        this.mContext = context;
        this.list = list;
        this.isUnLock = isUnLock;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The blank key takes no taps.
        return !"".equals(list.get(position).numberText);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.applock_item_number_key, null);
        }
        NumberInfo info = list.get(position);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_number_key);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_number_key);
        tv.setTextColor(mContext.getResources().getColor(isUnLock ? R.color.applock_white : R.color.applock_primary_textcolor));
        if (info.resId != 0) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(info.resId);
            tv.setText(R.string.applock_delete);
            tv.setTextSize(14);
        } else {
            iv.setVisibility(View.GONE);
            tv.setText(info.numberText);
            tv.setTextSize(26);
        }
        return convertView;
    }
}
