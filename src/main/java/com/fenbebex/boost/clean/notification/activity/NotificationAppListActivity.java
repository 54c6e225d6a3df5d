/*
 * Lets the user choose, for each installed app other than this one and unupdated system apps,
 * whether its notifications are quieted. The choice is backed by a stored whitelist of package
 * names that are left alone. onCreate starts a background scan that hands a sorted list to
 * mHandler, which installs it and the first adapter. Each search keystroke goes through myHandler
 * to refreshListView, which swaps in a new adapter. A master switch, stored under a config key,
 * only shows or hides the list and the search bar.
 */
package com.fenbebex.boost.clean.notification.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.notification.dao.DBNotificationUtils;
import com.fenbebex.boost.clean.notification.model.QuietAppInfo;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NotificationAppListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private View ll_progress;
    /**
     * Starts empty and is replaced by the scan result, so a search made before the scan ends
     * matches nothing.
     */
    private ArrayList<QuietAppInfo> quietAppInfos = new ArrayList<>();
    private ListView lv_apps;
    private AppsAdapter appsAdapter;
    private CheckBox cb_swich;
    private EditText et_search;
    private LinearLayout rl_Search;
    private ImageView search_Delete;
    /**
     * Set in onDestroy and checked by the scan before each package.
     */
    private boolean stop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_app_list);

        BannerUtils.setTitle(this, R.string.tools_notify_clean);
        // 开启线程扫描应用
        new GetAppListThread().start();
        // et_search and search_Delete are used here, so initViewAndEvent must already have bound
        // them. Every text change shows the clear icon and posts the text to myHandler as message
        // 1.
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search_Delete.setVisibility(View.VISIBLE);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = s.toString();
                myHandler.sendMessage(msg);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, the
     * main thread, so refreshListView runs there.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String query = (String) msg.obj;

                refreshListView(query);

            }

        }

    };

    @Override
    public void initViewAndEvent() {
        ll_progress = findViewById(R.id.ll_progress);
        lv_apps = (ListView) findViewById(R.id.lv_apps);
        cb_swich = (CheckBox) findViewById(R.id.cb_swich);
        et_search = (EditText) findViewById(R.id.et_search);
        search_Delete = (ImageView) findViewById(R.id.search_content_delete);
        search_Delete.setOnClickListener(this);
        rl_Search = (LinearLayout) findViewById(R.id.rl_search);

        // With no stored value the switch starts on.
        if (ConfigUtils.getBoolean(NotificationAppListActivity.this, "quiet_notification_on", true)) {
            cb_swich.setChecked(true);
            lv_apps.setVisibility(View.VISIBLE);
            rl_Search.setVisibility(View.VISIBLE);
        } else {
            cb_swich.setChecked(false);
            lv_apps.setVisibility(View.GONE);
            rl_Search.setVisibility(View.GONE);
        }

        // Saves each toggle under the same key read above, so the next visit opens in the same
        // state.
        cb_swich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lv_apps.setVisibility(View.VISIBLE);
                    rl_Search.setVisibility(View.VISIBLE);
                    ConfigUtils.setBoolean(NotificationAppListActivity.this, "quiet_notification_on", true);
                } else {
                    lv_apps.setVisibility(View.GONE);
                    rl_Search.setVisibility(View.GONE);
                    ConfigUtils.setBoolean(NotificationAppListActivity.this, "quiet_notification_on", false);
                }
            }
        });

    }

    /**
     * what 1 is posted only after the scan has filled and sorted its own list, which then takes
     * quietAppInfos' place. The adapter is built only then.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 隐藏progress
                ll_progress.setVisibility(View.GONE);
                // The unchecked cast holds because the scan posts its ArrayList of QuietAppInfo as
                // obj.
                quietAppInfos = (ArrayList<QuietAppInfo>) msg.obj;
                // 设置一个适配器
                appsAdapter = new AppsAdapter(NotificationAppListActivity.this, quietAppInfos);
                lv_apps.setAdapter(appsAdapter);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_content_delete:
                // Shows the full list. setText("") then fires onTextChanged, which shows the icon
                // again and posts an empty query, and the empty branch of refreshListView rebuilds
                // the adapter and hides the icon once more.
                appsAdapter = new AppsAdapter(this, quietAppInfos);
                lv_apps.setAdapter(appsAdapter);
                search_Delete.setVisibility(View.GONE);
                et_search.setText("");
                et_search.setHint("Search apps");
                break;

            default:
                break;
        }

    }

    class GetAppListThread extends Thread {

        @Override
        public void run() {
            super.run();

            // Runs off the main thread and fills only its own list, so a search or clear on the
            // main thread never reads a list while it grows. The list is not shown until message 1
            // arrives.
            PackageManager pm = getPackageManager();
            ArrayList<QuietAppInfo> appInfos = new ArrayList<>();
            // The whitelist is read once before the loop, so each package check below is a lookup
            // in that list.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            List<String> quietWhiteApps = DBNotificationUtils.getInstance().getQuietWhiteAppInfos
                    (NotificationAppListActivity.this);

            // 拿到手机所有安装应用的bean的集合
            for (int i = 0; i < packageInfos.size(); i++) {
                // Breaking out still sorts and posts the partial list.
                if (stop == true) {
                    break;
                }
                PackageInfo packageInfo = packageInfos.get(i);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                // 排除自己的应用；只保留非系统应用和已更新的系统应用
                if (applicationInfo.sourceDir == null || applicationInfo.packageName.equals(getPackageName())) {
                    // 需要去掉的应用
                } else {
                    // Keeps non-system apps and updated system apps. A preinstalled app that was
                    // never updated has FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear, so it
                    // is dropped.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                            || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        QuietAppInfo appInfo = new QuietAppInfo();
                        appInfo.packageName = applicationInfo.packageName;
                        appInfo.title = applicationInfo.loadLabel(pm).toString();
                        appInfo.icon = applicationInfo.loadIcon(pm);

                        // A whitelisted package gets isQuietApp false and an unticked box; any
                        // other package gets true.
                        if (quietWhiteApps.contains(appInfo.packageName)) {
                            appInfo.isQuietApp = false;
                        } else {
                            appInfo.isQuietApp = true;
                        }


                        appInfos.add(appInfo);
                    }
                }

            }

            // Uses QuietAppInfo's own ordering, so the list arrives already sorted.
            Collections.sort(appInfos);
            mHandler.obtainMessage(1, appInfos).sendToTarget();

        }

    }

    /**
     * A null or blank query, even "  ", restores the full list and hides the clear icon. Any other
     * query keeps titles that contain it, ignoring case, so "EDIT" matches "Photo Editor". Either
     * way a fresh adapter replaces the old one.
     */
    private void refreshListView(String query) {

        if (query == null || query.trim().length() == 0) {
            appsAdapter = new AppsAdapter(this, quietAppInfos);
            lv_apps.setAdapter(appsAdapter);
            search_Delete.setVisibility(View.GONE);
        } else {

            // Holds the same QuietAppInfo objects as quietAppInfos, so a toggle made while
            // filtered still shows once the full list returns.
            ArrayList<QuietAppInfo> matchedList = new ArrayList<>();

            for (int i = 0; i < quietAppInfos.size(); i++) {
                if (quietAppInfos.get(i).title.toLowerCase().contains(query.toLowerCase())) {
                    matchedList.add(quietAppInfos.get(i));
                }
            }

            appsAdapter = new AppsAdapter(this, matchedList);
            lv_apps.setAdapter(appsAdapter);
        }

    }

    /**
     * isSelected copies each position's isQuietApp when the adapter is built, and the box listener
     * keeps the two in step afterwards.
     */
    private class AppsAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        private Context mContext;

        private HashMap<Integer, Boolean> isSelected;


        ArrayList<QuietAppInfo> appInfos;

        public AppsAdapter(Context context, ArrayList<QuietAppInfo> appInfos) {
            super();
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            this.appInfos = appInfos;

            isSelected = new HashMap<Integer, Boolean>();

            // Keys are positions 0 to size-1 in this adapter's own list, so every row bound in
            // getView finds an entry.
            for (int i = 0; i < appInfos.size(); i++) {
                isSelected.put(i, appInfos.get(i).isQuietApp);
            }

        }

        @Override
        public int getCount() {
            return appInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return appInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder;
            // A view is inflated only when none is offered for reuse; the Holder tag saves the
            // findViewById calls on later binds.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_notification_quiet_app, null);
                holder = new Holder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);

                holder.iv_checked = (CheckBox) convertView.findViewById(R.id.iv_checked);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final QuietAppInfo quietAppInfo = appInfos.get(position);


            holder.iv_icon.setImageDrawable(quietAppInfo.icon);
            holder.tv_title.setText(quietAppInfo.title);

            // The listener is replaced before setChecked below, so any change event raised while
            // binding a reused row acts on this row's app, not on the one the view showed before.
            holder.iv_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A ticked box means the app is quieted, so its package leaves the whitelist;
                    // unticking adds it back.
                    if (isChecked) {
                        //switch on
                        DBNotificationUtils.getInstance().deleteQuietWhitetApp(mContext, quietAppInfo
                                .packageName);
                        isSelected.put(position, true);
                    } else {
                        DBNotificationUtils.getInstance().addQuietWhiteApp(mContext, quietAppInfo.packageName);
                        isSelected.put(position, false);
                    }
                    // 同步到数据对象，重新创建适配器时保持最新状态
                    quietAppInfo.isQuietApp = isChecked;
                    notifyDataSetChanged();
                }
            });


            holder.iv_checked.setChecked(getIsSelected().get(position));

            return convertView;
        }

        private class Holder {
            private TextView tv_title;
            private ImageView iv_icon;
            private CheckBox iv_checked;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop = true;
    }
}
