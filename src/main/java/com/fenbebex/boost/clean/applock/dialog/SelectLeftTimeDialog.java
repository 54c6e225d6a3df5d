/*
 * Lets the user pick the app-lock left time from a fixed list of durations, or switch it off.
 * onCreate builds the options through TimeInfo and shows them with MyAdapter in a ListView. On a
 * tap, the choice is stored with AppLockConfigUtils before the dialog closes and the
 * SelectCallBack is asked to refresh its view. The stored values are the time in milliseconds, its
 * display title and an on/off flag.
 */
package com.fenbebex.boost.clean.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.activity.SelectCallBack;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;

import java.util.ArrayList;

public class SelectLeftTimeDialog extends Dialog implements View.OnClickListener {
    private SelectCallBack selectCallBack;

    private final Context mContext;

    /**
     * Kept as a field so the item click handler can look up the tapped TimeInfo by position.
     */
    private MyAdapter myAdapter;

    public SelectLeftTimeDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public SelectLeftTimeDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_dialog_select_left_time);
        ListView lv_select_left_time = (ListView) findViewById(R.id.lv_select_left_time);
        // This instance serves only to call getAllInfo, which creates its own new items.
        TimeInfo timeInfo = new TimeInfo();
        ArrayList<TimeInfo> allInfo = timeInfo.getAllInfo();
        myAdapter = new MyAdapter(allInfo);
        lv_select_left_time.setAdapter(myAdapter);
        lv_select_left_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeInfo timeInfo = myAdapter.getAllList().get(position);
                // A positive time turns the feature on and saves both the millisecond value and
                // its label. For example, tapping the 3-minute row stores 180000. The cancel
                // entry, with time 0, only switches the flag off and leaves the last saved time
                // and label in place.
                if (timeInfo.time > 0) {
                    AppLockConfigUtils.setLong(mContext, "app_lock_left_time", timeInfo.time);
                    AppLockConfigUtils.setString(mContext, "app_lock_left_time_str", timeInfo.title);
                    AppLockConfigUtils.setBoolean(mContext, "app_lock_left_time_is_open", true);
                }else {
                    AppLockConfigUtils.setBoolean(mContext, "app_lock_left_time_is_open", false);
                }
                // Preferences are written before the callback runs, so refreshLeftTimeUI can read
                // the new values; setSelectCallBack must have been called first.
                dismiss();
                selectCallBack.refreshLeftTimeUI();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_times2:
                selectCallBack.selectCount(2);
                break;
            case R.id.tv_times3:
                selectCallBack.selectCount(3);
                break;
            case R.id.tv_times4:
                selectCallBack.selectCount(4);
                break;
            case R.id.tv_times5:
                selectCallBack.selectCount(5);
                break;
        }
        dismiss();
    }

    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    /**
     * An inner class, so getAllInfo can use the dialog's context for localized titles. title is
     * both the displayed and the stored text; time is in milliseconds.
     */
    class TimeInfo {
        public String title;
        public long time;

        /**
         * Returns six options in display order: 15 s up to 5 min, then cancel. The products use
         * int arithmetic widened to long; the largest, 5 * 60 * 1000 = 300000, fits easily.
         */
        public ArrayList<TimeInfo> getAllInfo() {
            ArrayList<TimeInfo> timeInfoArrayList = new ArrayList<>();

            TimeInfo timeInfo0 = new TimeInfo();
            timeInfo0.title = mContext.getString(R.string.applock_left_time_15s);
            timeInfo0.time = 15 * 1000;
            timeInfoArrayList.add(timeInfo0);

            TimeInfo timeInfo1 = new TimeInfo();
            timeInfo1.title = mContext.getString(R.string.applock_left_time_30s);
            timeInfo1.time = 30 * 1000;
            timeInfoArrayList.add(timeInfo1);

            TimeInfo timeInfo2 = new TimeInfo();
            timeInfo2.title = mContext.getString(R.string.applock_left_time_1m);
            timeInfo2.time = 60 * 1000;
            timeInfoArrayList.add(timeInfo2);

            TimeInfo timeInfo3 = new TimeInfo();
            timeInfo3.title = mContext.getString(R.string.applock_left_time_3m);
            timeInfo3.time = 3 * 60 * 1000;
            timeInfoArrayList.add(timeInfo3);

            TimeInfo timeInfo4 = new TimeInfo();
            timeInfo4.title = mContext.getString(R.string.applock_left_time_5m);
            timeInfo4.time = 5 * 60 * 1000;
            timeInfoArrayList.add(timeInfo4);

            TimeInfo timeInfo5 = new TimeInfo();
            timeInfo5.title = mContext.getString(R.string.applock_cancel);
            // Zero marks the cancel option, which the click handler treats as switching the
            // feature off.
            timeInfo5.time = 0 * 1000;
            timeInfoArrayList.add(timeInfo5);
            return timeInfoArrayList;
        }
    }

    class MyAdapter extends BaseAdapter {
        private final ArrayList<TimeInfo> lists;

        /**
         * Returns the adapter's own list, so positions match the rows shown.
         */
        public ArrayList<TimeInfo> getAllList() {
            return lists;
        }

        public MyAdapter(ArrayList<TimeInfo> data) {
            lists = data;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only missing ones are inflated. The title is set every
            // time, because a reused row still holds an old one.
            View timeSelectView = convertView;
            if (timeSelectView == null) {
                timeSelectView = View.inflate(mContext, R.layout.applock_item_select_time, null);
            }
            TimeInfo timeInfo = lists.get(position);
            TextView item_select_time_tv = (TextView) timeSelectView.findViewById(R.id.item_select_time_tv);
            item_select_time_tv.setText(timeInfo.title);
            return timeSelectView;
        }
    }
}
