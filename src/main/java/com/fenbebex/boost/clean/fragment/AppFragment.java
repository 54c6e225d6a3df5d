/*
 * Lists the user-installed apps other than this one, with their storage size, and lets the user
 * uninstall or back them up. initView starts a background thread that measures each package, using
 * StorageStatsManager or, on older releases, a reflective size callback. It posts each finished
 * AppInfo to mHandler, which adds it to the sorted adapter. An uninstall request puts the app into
 * uninstallApp before the system uninstaller opens. The package-removed receiver registered in
 * onCreate matches removals against that map, drops the row and counts its size. The uninstall
 * button's label shows the summed size of the checked rows and is refreshed whenever a check
 * changes.
 */
package com.fenbebex.boost.clean.fragment;

import android.app.ProgressDialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.dialog.AppManagerDialog;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.model.AppInfo;
import com.fenbebex.boost.clean.utils.Constants;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.FileUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.PackageUtils;
import com.fenbebex.boost.clean.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class AppFragment extends BaseFragment implements View.OnClickListener{
    private View view;
    private View ll_content_layout;
    private TextView tv_empty;
    /**
     * Set by initView so that a recreated view hierarchy reuses the cached view and does not start
     * a second scan.
     */
    private boolean init = false;
    private RecyclerView rv_list;
    private TextView btn_uninstall;
    private CheckBox cb_all_check;
    private AppInfoAdapter appInfoAdapter;
    /**
     * Set in onDestroy and checked by the scanning thread before each package, so the scan ends at
     * the next package rather than in the middle of a measurement.
     */
    private boolean stop;
    /**
     * True while a size query for the current package is outstanding; volatile because the pre-O
     * callback clears it from another thread while the scanning thread polls it.
     */
    private volatile boolean lock;
    /**
     * Apps sent to the system uninstaller, keyed by package name; the removal receiver acts only
     * on packages found here, and an entry stays if the user cancels the uninstall.
     */
    private Map<String, AppInfo> uninstallApp = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data, so the filter needs this scheme
        // or it would match none of them.
        intentFilter.addDataScheme("package");
        mContext.registerReceiver(appListenerReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls and detached below from any previous
        // parent, because a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_app, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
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
        ll_content_layout = view.findViewById(R.id.ll_content_layout);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        btn_uninstall = (TextView) view.findViewById(R.id.btn_uninstall);
        btn_uninstall.setOnClickListener(this);
        cb_all_check = (CheckBox) view.findViewById(R.id.cb_all_check);
        cb_all_check.setOnClickListener(this);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);
        appInfoAdapter = new AppInfoAdapter();
        rv_list.setAdapter(appInfoAdapter);
        getAppList();
    }

    /**
     * Runs on a new thread because the size queries block; results reach the UI only through
     * mHandler messages, one per measured app.
     */
    private void getAppList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = mContext.getPackageManager();
                // Flags 0 still gives each PackageInfo its applicationInfo, which is enough for
                // the label, icon, APK path and version.
                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
                for (int i = 0; i < packageInfos.size(); i++) {
                    if (stop) {
                        break;
                    }
                    PackageInfo packageInfo = packageInfos.get(i);
                    final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    final String sourceDir = applicationInfo.sourceDir;
                    // Packages without an APK path cannot be sized or backed up, so they are
                    // skipped, as is this app itself.
                    if (sourceDir == null) {
                        continue;
                    }
                    if (applicationInfo.packageName.equals(mContext.getPackageName())) {
                        continue;
                    }
                    // A system app that has been updated counts as removable here and is listed;
                    // only system apps that have never been updated are left out.
                    boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        isSystemApp = false;
                    }
                    final AppInfo appInfo = new AppInfo();
                    appInfo.packageName = applicationInfo.packageName;
                    appInfo.appName = applicationInfo.loadLabel(packageManager).toString();
                    appInfo.codePath = applicationInfo.sourceDir;
                    appInfo.versionName = packageInfo.versionName;
                    if (!isSystemApp) {
                        // Cleared on every path out of the size query: after the O+ loop, in the
                        // pre-O callback, or in the catch.
                        lock = true;
                        try {
                            // From API 26, sizes come from StorageStatsManager per uid; older
                            // releases use the hidden getPackageSizeInfo method, looked up by
                            // reflection.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                StorageStatsManager ssm = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
                                StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
                                List<StorageVolume> storageVolumes = sm.getStorageVolumes();
                                long codeSize = 0;
                                long dataSize = 0;
                                long cacheSize = 0;
                                for (StorageVolume storageVolume : storageVolumes) {
                                    // A removable volume's id (e.g. "1234-ABCD") is no UUID, and
                                    // apps keep no data there: only the primary volume counts.
                                    if (!storageVolume.isPrimary()) {
                                        continue;
                                    }
                                    String uuidStr = storageVolume.getUuid();
                                    // Primary internal storage reports a null uuid, which maps to
                                    // StorageManager.UUID_DEFAULT.
                                    UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                                    // getUid yields -1 if the package is no longer installed by
                                    // the time it is measured.
                                    int uid = getUid(mContext, appInfo.packageName);
                                    try {
                                        // Sizes from each counted volume are summed; an
                                        // IOException skips that volume and leaves its share at
                                        // zero.
                                        StorageStats storageStats = ssm.queryStatsForUid(uuid, uid);
                                        cacheSize += storageStats.getCacheBytes();
                                        dataSize += storageStats.getDataBytes();
                                        codeSize += storageStats.getAppBytes();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                appInfo.cacheSize = cacheSize;
                                appInfo.dataSize = dataSize;
                                appInfo.codeSize = codeSize;
                                lock = false;
                            } else {
                                // The method is not public SDK API, so it is looked up at run
                                // time; if the lookup throws, control lands in the outer catch and
                                // the sizes stay at zero.
                                Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                                final CountDownLatch countDownLatch = new CountDownLatch(1);
                                // The observer is called on another thread; the latch makes the
                                // scanning thread wait until the observer has stored the sizes.
                                method.invoke(packageManager, appInfo.packageName, new IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                        if (pStats != null) {
                                            // Internal and external parts are added together; for
                                            // example, a cacheSize of 4,096 plus an
                                            // externalCacheSize of 1,024 gives 5,120.
                                            appInfo.cacheSize = pStats.cacheSize + pStats.externalCacheSize;
                                            appInfo.dataSize = pStats.dataSize + pStats.externalDataSize;
                                            appInfo.codeSize = pStats.codeSize + pStats.externalCodeSize;
                                        }
                                        // countDown comes before lock is cleared, so the scanning
                                        // thread can wake while lock is still true; the polling
                                        // loop below covers that gap.
                                        countDownLatch.countDown();
                                        lock = false;
                                    }
                                });
                                countDownLatch.await();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            lock = false;
                        }
                        // When no size query produced a code size, the APK file's length is used
                        // as the code size instead.
                        if (appInfo.codeSize == 0) {
                            File file = new File(sourceDir);
                            appInfo.codeSize = file.length();
                        }
                        appInfo.icon = applicationInfo.loadIcon(packageManager);
                        // Polls every 50 ms until the current query has cleared lock, so totalSize
                        // is never summed from sizes that are still being written.
                        while (lock) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // For example, 2 MB of cache, 10 MB of data and 30 MB of code give a
                        // totalSize of 42 MB, which is also the amount an uninstall later adds to
                        // the cleaned total.
                        appInfo.totalSize = appInfo.cacheSize + appInfo.dataSize + appInfo.codeSize;
                        appInfo.size = FormatUtils.formatBytesInByte(appInfo.totalSize);
                        File file = new File(sourceDir);
                        // The APK file's last-modified time is used as the install time.
                        appInfo.installTime = file.lastModified();
                        // what 1 is the only message type that mHandler acts on.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = appInfo;
                        mHandler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    BroadcastReceiver appListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data == null) {
                return;
            }
            String action = data.getAction();
            if (action != null) {
                DLog.i(TAG, "action: " + action);
            }
            // A removal that is part of an update (EXTRA_REPLACING) leaves the app installed.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !data.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // For a data string such as package:com.example.app, the scheme-specific part is
                // com.example.app.
                String dataString = data.getDataString();
                URI uri = URI.create(dataString);
                String packageName = uri.getSchemeSpecificPart();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                // Removals of apps that this screen did not send to the uninstaller are ignored.
                AppInfo appInfo = uninstallApp.get(packageName);
                if (appInfo != null) {
                    // The removed app's total size is passed to CleanHelper as cleaned space; then
                    // its row and map entry are dropped and the selected-size label is recomputed.
                    CleanHelper.addCleanRubbishSize(mContext, appInfo.totalSize);
                    appInfoAdapter.removeItem(appInfo);
                    uninstallApp.remove(packageName);
                    updateButtonSize();
                }
            }
        }
    };

    /**
     * Looks up the app's uid for StorageStatsManager; returns -1 when the package is not
     * installed.
     */
    public int getUid(Context context, String packageName) {
        int uid;
        try {
            uid = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            uid = -1;
        }
        return uid;
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the fragment; every adapter change from the scan goes through here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The first app to arrive swaps the empty text for the list; later messages set
                // the same visibility again with no further effect.
                ll_content_layout.setVisibility(View.VISIBLE);
                tv_empty.setVisibility(View.GONE);
                AppInfo appInfo = (AppInfo) msg.obj;
                appInfoAdapter.addItem(appInfo);
            }
        }
    };

    /**
     * Copies the APK into BACKUP_PATH as packageName_versionName.apk, for example
     * "com.example.app_1.2.apk". The dialog is dismissed whether or not the copy succeeded, and
     * the toast tells which.
     */
    private void backupApp(final AppInfo appInfo) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("备份中");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(appInfo.codePath);
                // Creates the backup folder, along with any missing parent folders, on first use.
                if (!new File(Constants.BACKUP_PATH).exists()) {
                    new File(Constants.BACKUP_PATH).mkdirs();
                }
                File newApk = new File(Constants.BACKUP_PATH, appInfo.packageName + "_" + appInfo.versionName + ".apk");
                // Starts as the success text and is replaced by the failure text only if the copy
                // throws an IOException.
                String result = "备份完成，点击右上角可进入备份列表";
                try {
                    FileUtils.copyFile(file, newApk);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = "备份失败";
                }
                final String message = result;
                // The dialog and the toast must be handled on the UI thread, so control goes back
                // from the worker thread here.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtils.show(mContext, appInfo.appName + message);
                    }
                });
            }
        }).start();
    }

    private class AppInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Re-sorted by AppInfo's own compareTo after every insert.
         */
        private List<AppInfo> appInfos = new ArrayList<>();

        public void addItem(AppInfo appInfo) {
            appInfos.add(appInfo);
            // Re-sorting and fully refreshing on each insert keep the order right while apps
            // arrive one at a time in scan order.
            Collections.sort(appInfos);
            this.notifyDataSetChanged();
        }

        public void removeItem(AppInfo appInfo) {
            // List.remove matches by AppInfo.equals; if no item matches, the list is left
            // unchanged.
            appInfos.remove(appInfo);
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_appinfo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder myHolder = (ViewHolder) holder;
            final AppInfo appInfo = appInfos.get(position);
            myHolder.tv_size.setText(appInfo.size);
            myHolder.tv_name.setText(appInfo.appName);
            myHolder.tv_version.setText(appInfo.versionName);
            myHolder.iv_icon.setImageDrawable(appInfo.icon);
            // The checked flag is stored on the AppInfo, so a recycled row shows the correct state
            // after rebinding.
            myHolder.cb_selected.setChecked(appInfo.checked);
            myHolder.cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the model flag rather than reading the CheckBox, then recomputes the
                    // button's size label.
                    appInfo.checked = !appInfo.checked;
                    updateButtonSize();
                }
            });
            myHolder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the per-app dialog, whose two buttons start either an uninstall or a
                    // backup of this row's app.
                    AppManagerDialog appManagerDialog = new AppManagerDialog(mContext, new AppManagerDialog.OnButtonClickListener() {
                        @Override
                        public void onUninstallClick() {
                            // Recorded before the uninstaller opens so that the removal broadcast
                            // can be matched back to this row.
                            uninstallApp.put(appInfo.packageName, appInfo);
                            PackageUtils.openUninstaller(mContext, appInfo.packageName);
                        }

                        @Override
                        public void onBackUpClick() {
                            backupApp(appInfo);
                        }
                    });
                    appManagerDialog.setAppInfo(appInfo);
                    appManagerDialog.show();
                }
            });
        }

        /**
         * Collects the checked apps in list order; the result is empty when none are checked, and
         * onClick reports that case with a toast.
         */
        public List<AppInfo> getSelectedList() {
            List<AppInfo> uninstallApps = new ArrayList<>();
            for (AppInfo appInfo : appInfos) {
                if (appInfo.checked) {
                    uninstallApps.add(appInfo);
                }
            }
            return uninstallApps;
        }

        /**
         * Sums totalSize over the checked apps; for example, two checked apps of 5 MB and 12 MB
         * give 17 MB.
         */
        public long getSelectedSize() {
            long size = 0;
            for (AppInfo appInfo : appInfos) {
                if (appInfo.checked) {
                    size += appInfo.totalSize;
                }
            }
            return size;
        }

        public void setAllChecked(boolean isAllChecked) {
            for (AppInfo appInfo : appInfos) {
                appInfo.checked = isAllChecked;
            }
            // Every row is rebound so that its CheckBox shows the new flag, and then the button
            // label is updated.
            notifyDataSetChanged();
            updateButtonSize();
        }

        @Override
        public int getItemCount() {
            return appInfos != null ? appInfos.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Ids follow positions, so they change whenever the list is re-sorted or an item is
            // removed.
            return position;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private View content_view;
            private ImageView iv_icon;
            private TextView tv_size;
            private TextView tv_name;
            private TextView tv_version;
            private CheckBox cb_selected;

            private ViewHolder(View itemView) {
                super(itemView);
                content_view = itemView.findViewById(R.id.content_view);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                tv_size = (TextView) itemView.findViewById(R.id.tv_size);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_version = (TextView) itemView.findViewById(R.id.tv_version);
                cb_selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            }
        }
    }

    private void updateButtonSize() {
        // The label is the uninstall prefix followed by the formatted sum of the checked apps'
        // sizes.
        btn_uninstall.setText("卸载：" + FormatUtils.formatBytesInByte(appInfoAdapter.getSelectedSize()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_uninstall:
                List<AppInfo> uninstallApps = appInfoAdapter.getSelectedList();
                // Each selected app is recorded and handed to the system uninstaller in turn; its
                // row disappears only when the removal broadcast arrives.
                if (uninstallApps.size() > 0) {
                    for (AppInfo appInfo : uninstallApps) {
                        uninstallApp.put(appInfo.packageName, appInfo);
                        PackageUtils.openUninstaller(mContext, appInfo.packageName);
                    }
                } else {
                    ToastUtils.show(mContext,"请选择要卸载的应用");
                }
                break;
            case R.id.cb_all_check:
                // Applies the select-all box's new state to every row.
                appInfoAdapter.setAllChecked(cb_all_check.isChecked());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the scanning thread stop at its next package instead of posting to a destroyed
        // screen.
        stop = true;
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and logged.
        try {
            mContext.unregisterReceiver(appListenerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
