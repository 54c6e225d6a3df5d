/*
 * Scans external storage on a background thread for APK files, reads each archive's label, icon
 * and version through PackageManager, and lists them in a RecyclerView where rows can be checked
 * for deletion or tapped to install. findApk posts one message per parsed archive to mHandler,
 * which adds it to ApkInfoAdapter, then a final message once the walk ends, which chooses between
 * the list and the empty view. Deleting removes the selected files, records the freed bytes with
 * CleanHelper and drops the rows. Tapping install parks the row in installApp, keyed by package
 * name, until appListenerReceiver sees the matching package-added broadcast and marks it
 * installed.
 */
package com.fenbebex.boost.clean.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.dialog.FileDeleteDialog;
import com.fenbebex.boost.clean.dialog.InstallApkDialog;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.model.ApkInfo;
import com.fenbebex.boost.clean.utils.Constants;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.FileUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.PackageUtils;
import com.fenbebex.boost.clean.utils.ToastUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_empty;
    private ProgressBar loading_progressbar;
    private TextView btn_delete;
    private CheckBox cb_all_check;
    private RecyclerView rv_list;
    private ApkInfoAdapter apkInfoAdapter;
    private PackageManager packageManager;
    /**
     * Directory counter used only by findApk on the scan thread to limit how many directories are
     * entered in a row without meeting a file.
     */
    private int count;
    /**
     * Set by onDestroy and checked before each directory entry in findApk, so the scan thread
     * returns early once the fragment is gone.
     */
    private boolean stop;
    /**
     * Makes initView, and with it the storage scan, run once per fragment instance, even when
     * onCreateView is called again for the cached root view.
     */
    private boolean init = false;
    /**
     * Root view kept across onCreateView calls, so the list and its check states survive view
     * recreation.
     */
    private View view;
    private View ll_content_layout;

    /**
     * Rows whose install has been started, keyed by package name. appListenerReceiver reads this
     * map, and deletion prunes it.
     */
    private Map<String, ApkInfo> installApp = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Registered in onCreate and unregistered in onDestroy, so it listens for the fragment's
        // whole life rather than only while the view exists. The "package" data scheme is needed
        // because package-added broadcasts carry a package: URI, and a filter without that scheme
        // does not match them.
        mContext.registerReceiver(appListenerReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_apk, container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null) {
            parent.removeView(view);
        }
        if(!init) {
            initView();
        }
        return view;
    }

    private void initView() {

        this.init = true;

        ll_content_layout = view.findViewById(R.id.ll_content_layout);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        btn_delete = (TextView) view.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        cb_all_check = (CheckBox) view.findViewById(R.id.cb_all_check);
        cb_all_check.setOnClickListener(this);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);
        apkInfoAdapter = new ApkInfoAdapter();
        rv_list.setAdapter(apkInfoAdapter);

        // The scan starts last, after the adapter is attached, because its handler messages touch
        // apkInfoAdapter and the views found above.
        getApkList();
    }

    private void getApkList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // packageManager is assigned here on the worker thread before findApk, which uses
                // it for every archive.
                packageManager = mContext.getPackageManager();
                File storageRoot = Environment.getExternalStorageDirectory();
                findApk(storageRoot);
                // Sent whether the walk finished or was cut short by stop, so the loading state
                // always ends.
                mHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    private void findApk(File searchRoot) {
        // listFiles returns null for an unreadable path, and the loop is then skipped, leaving
        // nothing found under it.
        File[] files = searchRoot.listFiles();
        if (files != null) {
            for (File file : files) {
                if (stop) {
                    return;
                }
                if (file.isDirectory()) {
                    // The app's own folder (backups, downloads) is skipped together with its whole
                    // subtree.
                    if (file.getAbsolutePath().contains(Constants.APP_DIR_NAME)) {
                        continue;
                    }
                    // count rises by one for each directory entered, is reset to 0 when a regular
                    // file is seen, and gets its value back on return. Once five directories have
                    // been entered with no file in between, further directories are skipped until
                    // a file resets it.
                    if (count < 5) {
                        // Example: with five nested folders and no files between them, count
                        // reaches 5 in the fifth folder, so its subfolders are not entered. A file
                        // in that folder still resets count to 0, so later sibling folders in the
                        // same listing are entered again. Saving depth lets each sibling start
                        // from the same count.
                        int depth = count;
                        count += 1;
                        findApk(file);
                        count = depth;
                    }
                } else {
                    count = 0;
                    String fileName = file.getName();
                    if (fileName.endsWith(".apk")) {
                        ApkInfo apkInfo = null;
                        String apkfilePath = file.getAbsolutePath();
                        // getPackageArchiveInfo returns null for a file it cannot parse as a
                        // package. Such files are skipped without a row.
                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkfilePath, PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null) {
                            // 设置路径后才能加载未安装安装包的名称和图标
                            ApplicationInfo applicationinfo = packageInfo.applicationInfo;
                            applicationinfo.sourceDir = apkfilePath;
                            applicationinfo.publicSourceDir = apkfilePath;
                            apkInfo = new ApkInfo();
                            apkInfo.codePath = apkfilePath;
                            // The label is taken from the archive's resources. The file name is
                            // used when the label comes back empty.
                            apkInfo.appName = applicationinfo.loadLabel(packageManager).toString();
                            if (TextUtils.isEmpty(apkInfo.appName)) {
                                apkInfo.appName = fileName;
                            }
                            apkInfo.packageName = applicationinfo.packageName;
                            apkInfo.versionName = packageInfo.versionName;
                            apkInfo.icon = applicationinfo.loadIcon(packageManager);
                            // Size is kept twice: a formatted string for display, and raw bytes in
                            // totalSize for getSelectedSize and CleanHelper.
                            apkInfo.size = FormatUtils.formatBytesInByte(file.length());
                            apkInfo.totalSize = file.length();
                            apkInfo.time = file.lastModified();

                            // The tip compares the archive's versionCode with the installed one.
                            // Example: archive 12 against installed 10 gives the newer-version
                            // tip, 10 against 12 gives the older-version tip, and equal codes give
                            // the installed tip. A package that is not installed gets the fourth
                            // tip.
                            boolean installed = PackageUtils.isInstall(mContext, apkInfo.packageName);
                            if (installed) {
                                int currentVersion = PackageUtils.getAppVersion(mContext, apkInfo.packageName);
                                int apkVersion = packageInfo.versionCode;
                                if (apkVersion > currentVersion) {
                                    apkInfo.tips = "新版本";
                                } else if (currentVersion > apkVersion) {
                                    apkInfo.tips = "旧版本";
                                } else {
                                    apkInfo.tips = "已安装";
                                }
                            } else {
                                apkInfo.tips = "未安装";
                            }

                            // Each row travels to mHandler as what=1, because the adapter and
                            // views are updated on the handler's thread and not on the scan
                            // thread.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = apkInfo;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            }
        }
    }

    private void updateButtonSize() {
        // Recomputed from the rows' checked flags on every call, so it is called after any change
        // to selection or to the list.
        btn_delete.setText("清理：" + FormatUtils.formatBytesInByte(apkInfoAdapter.getSelectedSize()));
    }

    /**
     * The Handler is bound to the looper of the thread that creates the fragment. what=1 adds a
     * row and shows the list as soon as the first archive arrives. what=2 settles the final
     * list-or-empty state.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ll_content_layout.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    loading_progressbar.setVisibility(View.GONE);
                    ApkInfo apkInfo = (ApkInfo) msg.obj;
                    apkInfoAdapter.addItem(apkInfo);
                    break;
                case 2:
                    // Also sent after deletion and after a tracked install, so the empty view
                    // appears once the last row is removed.
                    if (apkInfoAdapter.getItemCount() == 0) {
                        loading_progressbar.setVisibility(View.GONE);
                        ll_content_layout.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    } else {
                        ll_content_layout.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                        loading_progressbar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                // The selection is captured when delete is tapped. The dialog's confirm action
                // deletes exactly these rows.
                final List<ApkInfo> apkInfos = apkInfoAdapter.getSelectedList();
                if (apkInfos.size() > 0) {
                    FileDeleteDialog dialog = new FileDeleteDialog(mContext, new FileDeleteDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {

                        }

                        @Override
                        public void onRightButtonClick() {
                            for (ApkInfo apkInfo : apkInfos) {
                                FileUtils.deleteFileByPath(apkInfo.codePath);
                                //清理垃圾添加
                                CleanHelper.addCleanRubbishSize(mContext, apkInfo.totalSize);
                                //删除
                                apkInfoAdapter.removeItem(apkInfo);
                                // The row is also dropped from installApp, so a later install
                                // broadcast for its package does not look it up in the adapter
                                // after it has been removed.
                                installApp.values().remove(apkInfo);
                            }
                            updateButtonSize();
                            mHandler.sendEmptyMessage(2);
                        }
                    });
                    dialog.show();
                } else {
                    ToastUtils.show(mContext, "请选择要清理的安装包");
                }
                break;
            case R.id.cb_all_check:
                // The click has already toggled the box when this runs, so isChecked gives the new
                // state applied to every row.
                apkInfoAdapter.setAllChecked(cb_all_check.isChecked());
                break;
        }
    }

    private class ApkInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Rows shown by the adapter. The list is re-sorted by ApkInfo's natural ordering on each
         * insert.
         */
        private List<ApkInfo> apkInfos = new ArrayList<>();

        public void addItem(ApkInfo apkInfo) {
            apkInfos.add(apkInfo);
            Collections.sort(apkInfos);
            notifyDataSetChanged();
        }

        public void removeItem(ApkInfo apkInfo) {
            apkInfos.remove(apkInfo);
            notifyDataSetChanged();
        }

        public void updateItem(ApkInfo apkInfo) {
            apkInfo.tips = "已安装";
            // The row object taken from installApp is found in the list by indexOf, put back with
            // the installed tip, and the list is redrawn.
            apkInfos.set(apkInfos.indexOf(apkInfo), apkInfo);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_apkinfo, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final ApkInfo apkInfo = apkInfos.get(i);
            viewHolder.tv_size.setText(apkInfo.size);
            viewHolder.tv_name.setText(apkInfo.appName);
            viewHolder.tv_version.setText(apkInfo.versionName + "  " + apkInfo.tips);
            viewHolder.iv_icon.setImageDrawable(apkInfo.icon);
            // The checked state is restored on every bind because holders are recycled between
            // rows.
            viewHolder.cb_selected.setChecked(apkInfo.checked);

            viewHolder.cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the model flag changes here. The checkbox already shows its own new
                    // state, so no redraw is needed, only a new button total.
                    apkInfo.checked = !apkInfo.checked;
                    updateButtonSize();
                }
            });

            viewHolder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击安装
                    InstallApkDialog dialog = new InstallApkDialog(mContext, new InstallApkDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {

                        }

                        @Override
                        public void onRightButtonClick() {
                            // The row is stored before the install starts, so the package-added
                            // broadcast can be matched back to it.
                            installApp.put(apkInfo.packageName, apkInfo);
                            PackageUtils.installApp(mContext, apkInfo.codePath);
                        }
                    });
                    dialog.setApkInfo(apkInfo);
                    dialog.show();
                }
            });
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            private View content_view;
            private ImageView iv_icon;
            private TextView tv_size;
            private TextView tv_name;
            private TextView tv_version;
            private CheckBox cb_selected;

            private ViewHolder(@NonNull View itemView) {
                super(itemView);
                content_view = itemView.findViewById(R.id.content_view);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                tv_size = (TextView) itemView.findViewById(R.id.tv_size);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_version = (TextView) itemView.findViewById(R.id.tv_version);
                cb_selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return apkInfos != null ? apkInfos.size() : 0;
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        /**
         * Builds a new list on each call, holding the checked rows in display order.
         */
        public List<ApkInfo> getSelectedList() {
            List<ApkInfo> selectList = new ArrayList<>();
            for (int i = 0; i < apkInfos.size(); i++) {
                ApkInfo item = apkInfos.get(i);
                if (item.checked) {
                    selectList.add(item);
                }
            }
            return selectList;
        }

        /**
         * Sums totalSize over the checked rows. Example: checked rows of 1,000 and 2,500 bytes
         * give 3,500. No checked rows give 0.
         */
        public long getSelectedSize() {
            long size = 0;
            for (int i = 0; i < apkInfos.size(); i++) {
                ApkInfo item = apkInfos.get(i);
                if (item.checked) {
                    size += item.totalSize;
                }
            }
            return size;
        }

        /**
         * Every row's flag is overwritten. notifyDataSetChanged redraws the checkboxes, and the
         * button then shows the new total.
         */
        public void setAllChecked(boolean isChecked) {
            for (ApkInfo apkInfo : apkInfos) {
                apkInfo.checked = isChecked;
            }
            notifyDataSetChanged();
            updateButtonSize();
        }

    }

    BroadcastReceiver appListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    DLog.i(TAG, "action: " + action);
                }
                //接收安装完成广播
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    // Example: a data string of "package:a.b.c" parses to a URI whose
                    // scheme-specific part is "a.b.c", the installed package name.
                    URI packageDataUri = URI.create(intent.getDataString());
                    String packageName = packageDataUri.getSchemeSpecificPart();
                    if (!TextUtils.isEmpty(packageName)) {
                        // Only packages installed from this screen are in installApp. Any other
                        // install is logged and ignored.
                        ApkInfo apkInfo = installApp.get(packageName);
                        if(apkInfo != null) {
                            apkInfoAdapter.updateItem(apkInfo);
                            installApp.remove(packageName);
                            updateButtonSize();
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop ends the background scan. Unregistering is wrapped because it throws when the
        // receiver is not registered, and the exception is only printed.
        stop = true;
        try {
            mContext.unregisterReceiver(appListenerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
