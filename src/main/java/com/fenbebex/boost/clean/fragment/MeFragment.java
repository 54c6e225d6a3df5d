/*
 * Shows a profile-style page with today's and total cleaned sizes, plus a short list of rows that
 * open the Settings and About screens. The layout is inflated once and kept in a field, so later
 * onCreateView calls reuse the same view, and initView runs only the first time. A broadcast
 * receiver is registered in onCreate and removed in onDestroy. Whenever an
 * "ACTION_UPDATE_CLEAN_SIZE" intent arrives, it re-reads both sizes from CleanHelper. The rows are
 * built as SettingsInfo items and drawn by an inner BaseAdapter.
 */
package com.fenbebex.boost.clean.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.AboutActivity;
import com.fenbebex.boost.clean.activity.SettingsActivity;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.model.SettingsInfo;
import com.fenbebex.boost.clean.utils.AppUpdateUtils;
import com.fenbebex.boost.clean.utils.DLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MeFragment extends BaseFragment {

    /**
     * Root view kept across onCreateView calls; the four size labels below point into it, so they
     * stay valid as long as this same view is reused.
     */
    private View view;
    private TextView tv_today_clean_size;
    private TextView tv_today_clean_unit;
    private TextView tv_total_clean_size;
    private TextView tv_total_clean_unit;

    /**
     * Set as the first step of initView so lookups, list building and adapter setup happen once
     * per fragment instance, not on every view recreation.
     */
    private boolean init = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here rather than with the view so size updates are received for the whole
        // fragment lifetime; the matching unregister is in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_CLEAN_SIZE");
        mContext.registerReceiver(cleanListenerReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the framework does the attaching; after the first
        // call the same view is returned again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_me, container, false);
        }
        // A reused view may still sit in its previous container. Adding a view that already has a
        // parent throws IllegalStateException, so it is detached first; only this view leaves
        // that parent.
        final ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        if (!init) {
            initView();
        }
        return view;
    }

    private void initView() {
        init = true;
        tv_today_clean_size = (TextView) view.findViewById(R.id.tv_today_clean_size);
        tv_today_clean_unit = (TextView) view.findViewById(R.id.tv_today_clean_unit);
        tv_total_clean_size = (TextView) view.findViewById(R.id.tv_total_clean_size);
        tv_total_clean_unit = (TextView) view.findViewById(R.id.tv_total_clean_unit);

        // Fills the four size labels before the list is built; the receiver calls the same method
        // later to refresh them.
        updateCleanedSize();

        ListView lv_settings = (ListView) view.findViewById(R.id.lv_settings);
        List<SettingsInfo> settingsInfos = new ArrayList<>();

        SettingsInfo setting = new SettingsInfo();
        setting.name = getString(R.string.settings_setting);
        setting.icon = R.drawable.ic_list_settings;
        setting.intent = new Intent(mContext, SettingsActivity.class);
        settingsInfos.add(setting);

        SettingsInfo about = new SettingsInfo();
        about.name = getString(R.string.settings_about);
        about.icon = R.drawable.ic_list_about;
        about.intent = new Intent(mContext, AboutActivity.class);
        // The red point on the About row is decided once here; because initView runs once, the
        // flag is not re-evaluated while the fragment keeps its view.
        about.showRedPoint = AppUpdateUtils.isNewVersion(mContext);
        settingsInfos.add(about);

        lv_settings.setAdapter(new SettingsAdapter(settingsInfos));

    }

    /**
     * Adapter over a fixed list of SettingsInfo rows using the view-holder pattern: each row view
     * stores its looked-up children in its tag, so recycled views skip findViewById.
     */
    private class SettingsAdapter extends BaseAdapter {

        private List<SettingsInfo> settingsInfos = new ArrayList<>();
        private LayoutInflater mLayoutInflater;

        public SettingsAdapter(List<SettingsInfo> settingsInfos) {
            // The caller's list replaces the empty initial one, and getCount and getItem read from
            // it.
            this.settingsInfos = settingsInfos;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return settingsInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return settingsInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, so ids match items only while the list order
            // stays the same.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // A null convertView means no row is available for reuse, so a new one is inflated and
            // given a holder; otherwise the holder set here is read back from the tag.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_settings, null);
                holder = new Holder();
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_remind = (TextView) view.findViewById(R.id.tv_remind);
                holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                holder.divider = view.findViewById(R.id.divider);
                holder.divider_big = view.findViewById(R.id.divider_big);
                holder.content_view = view.findViewById(R.id.content_view);
                holder.iv_red_point = (CircleImageView) view.findViewById(R.id.iv_red_point);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            final SettingsInfo settingsInfo = (SettingsInfo) getItem(i);

            // Every branch sets both dividers because a recycled row keeps whatever visibility its
            // previous item left. The last row gets no divider; other rows get the big one when
            // showBigLine is set, else the thin one. With the two rows built in initView, row 1
            // hides both and row 0 chooses by its flag.
            if (i == settingsInfos.size() - 1) {
                holder.divider.setVisibility(View.GONE);
                holder.divider_big.setVisibility(View.GONE);
            } else if (settingsInfo.showBigLine) {
                holder.divider.setVisibility(View.GONE);
                holder.divider_big.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.divider_big.setVisibility(View.GONE);
            }

            holder.tv_name.setText(settingsInfo.name);
            holder.iv_icon.setImageResource(settingsInfo.icon);
            // A null or empty value hides the remind text; both paths set visibility, again
            // because rows are recycled.
            if (!TextUtils.isEmpty(settingsInfo.value)) {
                holder.tv_remind.setVisibility(View.VISIBLE);
                holder.tv_remind.setText(settingsInfo.value);
            } else {
                holder.tv_remind.setVisibility(View.GONE);
            }

            if (settingsInfo.showRedPoint) {
                holder.iv_red_point.setVisibility(View.VISIBLE);
            } else {
                holder.iv_red_point.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so a recycled row launches the intent of the
            // item it now shows, captured through the final local.
            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A failed launch, such as ActivityNotFoundException, is caught and its stack
                    // trace printed, so a tap does not crash the page.
                    try {
                        startActivity(settingsInfo.intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return view;
        }

        private class Holder {
            private TextView tv_name;
            private TextView tv_remind;
            private ImageView iv_icon;
            private View divider;
            private View divider_big;
            private View content_view;
            private CircleImageView iv_red_point;
        }
    }

    /**
     * Splits each size string on "##" into a number part and a unit part for separate labels; for
     * example "12.5##MB" becomes "12.5" and "MB". Each string must contain the separator so that
     * index 1 exists; parts after the second are ignored.
     */
    private void updateCleanedSize() {
        // Sizes come as "value##unit"
        String[] today = CleanHelper.getTodayRubbishSize(mContext).split("##");
        String todayValue = today[0];
        String todayUnit = today[1];
        tv_today_clean_size.setText(todayValue);
        tv_today_clean_unit.setText(todayUnit);

        String[] total = CleanHelper.getTotalRubbishSize(mContext).split("##");
        String totalValue = total[0];
        String totalUnit = total[1];
        tv_total_clean_size.setText(totalValue);
        tv_total_clean_unit.setText(totalUnit);
    }

    /**
     * registerReceiver without a handler delivers on the main thread, so the labels can be updated
     * directly. Only the exact action registered in onCreate triggers a refresh; any non-null
     * action is logged first.
     */
    BroadcastReceiver cleanListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if (action != null) {
                    DLog.i(TAG, "action: " + action);
                }
                if ("ACTION_UPDATE_CLEAN_SIZE".equals(action)) {
                    updateCleanedSize();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch keeps onDestroy from failing in that case.
        try {
            mContext.unregisterReceiver(cleanListenerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
