/*
 * Scans Constants.BACKUP_PATH on a worker thread for APK archives, reads each archive's package
 * info, and posts one message per archive to mHandler, which adds it to a sorted list on the UI
 * thread. A final message then shows either the list or the empty view. Each row is tagged by
 * comparing the archive's version code with the installed app's version. Tapping a row confirms
 * and starts an install and records it in installApp, so the package-added receiver can mark that
 * row installed. Checked rows can be deleted from disk after confirmation, and the freed bytes go
 * to CleanHelper.
 */
package com.fenbebex.boost.clean.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.dialog.FileDeleteDialog;
import com.fenbebex.boost.clean.dialog.InstallApkDialog;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.model.ApkInfo;
import com.fenbebex.boost.clean.utils.BannerUtils;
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

public class AppBackUpActivity extends BaseFragmentActivity implements View.OnClickListener{
    private View ll_content_layout;
    private ProgressBar loading_progressbar;
    private TextView tv_empty;
    private RecyclerView rv_list;
    private TextView btn_delete;
    private CheckBox cb_all_check;
    private ApkInfoAdapter apkInfoAdapter;
    private PackageManager packageManager;
    /**
     * Package name to row for installs the user has confirmed. Entries are added when an install
     * starts and removed when ACTION_PACKAGE_ADDED arrives for that package or the row is deleted.
     */
    private Map<String,ApkInfo> installApp = new HashMap<>();
    /**
     * Counts directory descents since the last regular file was seen, not the true depth; each
     * descent restores it on return. At 5, further subdirectories are skipped until some file
     * resets it to 0.
     */
    private int count;

    /**
     * Set to true only in onDestroy; findApk checks it before each directory's loop and after each
     * entry, so a running scan returns early and posts no more rows.
     */
    private boolean stop;

    /**
     * Registered in onCreate for ACTION_PACKAGE_ADDED with the "package" scheme. Data such as
     * "package:com.example.app" yields "com.example.app" from getSchemeSpecificPart. Only packages
     * whose install was started from this screen are found in installApp; all others are ignored.
     */
    BroadcastReceiver appListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                if (intent.getAction() != null) {
                    DLog.i(TAG, "action: " + intent.getAction());
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
                    String dataString = intent.getDataString();
                    URI uri = URI.create(dataString);
                    String packageName = uri.getSchemeSpecificPart();
                    if(!TextUtils.isEmpty(packageName)){
                        ApkInfo apkInfo = installApp.get(packageName);
                        if(apkInfo!=null){
                            apkInfoAdapter.updateItem(apkInfo);
                            installApp.remove(packageName);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_backup);
        BannerUtils.setTitle(mActivity,"备份列表");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        mContext.registerReceiver(appListenerReceiver, filter);
    }

    @Override
    public void initViewAndEvent() {
        ll_content_layout = findViewById(R.id.ll_content_layout);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        btn_delete = (TextView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        cb_all_check = (CheckBox) findViewById(R.id.cb_all_check);
        cb_all_check.setOnClickListener(this);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);
        apkInfoAdapter = new ApkInfoAdapter();
        rv_list.setAdapter(apkInfoAdapter);
        // The scan starts only after the adapter is attached, because the handler adds rows to
        // apkInfoAdapter as soon as the first archive is found.
        getApkList();
    }

    /**
     * findApk runs off the UI thread and packageManager is assigned first because findApk uses it;
     * once the walk returns, message 2 tells the handler the scan has finished.
     */
    private void getApkList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                packageManager = mContext.getPackageManager();
                File rootFile = new File(Constants.BACKUP_PATH);
                findApk(rootFile);
                mHandler.sendEmptyMessage(2);
            }
        }).start();

    }

    private void findApk(File rootFile) {
        File[] files = rootFile.listFiles();
        if(files!=null){
            // Checked once per listed directory before its loop; a directory that cannot be listed
            // gives null and is skipped.
            if(stop){
                return;
            }
            for (File file:files){
                if(file.isDirectory()){
                    // Example: root (count 0) → a (1) → b (2) → c (3) → d (4) → e (5); inside e,
                    // subdirectories are skipped. If c held a regular file, count drops to 0
                    // there, so c's next subdirectory is entered with 1. On return, count goes
                    // back to the caller's value.
                    if (count < 5) {
                        int depth = count;
                        count++;
                        findApk(file);
                        count = depth;
                    } else {
                        continue;
                    }
                }else{
                    count=0;
                    String fileName = file.getName();
                    if(fileName.endsWith(".apk")){
                        String pathName = file.getAbsolutePath();
                        // Archives the package manager cannot parse return null and are left out
                        // of the list.
                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(pathName, PackageManager.GET_ACTIVITIES);
                        if(packageInfo!=null){
                            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                            // Points the app info at the archive path, so loadLabel and loadIcon
                            // read their resources from the uninstalled archive.
                            applicationInfo.sourceDir = pathName;
                            applicationInfo.publicSourceDir = pathName;
                            ApkInfo item = new ApkInfo();
                            item.codePath = pathName;
                            item.appName = applicationInfo.loadLabel(packageManager).toString();
                            if (TextUtils.isEmpty(item.appName)) {
                                item.appName = fileName;
                            }
                            item.packageName=applicationInfo.packageName;
                            item.versionName = packageInfo.versionName;
                            item.icon = applicationInfo.loadIcon(packageManager);
                            // size is the display string, while totalSize keeps the raw byte count
                            // that getSelectedSize sums.
                            item.size = FormatUtils.formatBytesInByte(file.length());
                            item.totalSize= file.length();
                            item.time= file.lastModified();
                            // Example: archive versionCode 12 with installed version 10 gives the
                            // newer-version tip; 10 against 12 gives the older-version tip; equal
                            // codes give the installed tip; a package that is not installed gets
                            // the not-installed tip.
                            if (PackageUtils.isInstall(mContext, item.packageName)){
                                int appVersion = PackageUtils.getAppVersion(mContext, item.packageName);
                                int versionCode = packageInfo.versionCode;
                                if(versionCode > appVersion){
                                    item.tips = "新版本";
                                }else if(appVersion > versionCode){
                                    item.tips = "旧版本";
                                }else{
                                    item.tips = "已安装";
                                }
                            }else{
                                item.tips="未安装";
                            }
                            // Each archive is posted as soon as it is read, so rows appear while
                            // the walk continues.
                            Message message = new Message();
                            message.what=1;
                            message.obj=item;
                            mHandler.sendMessage(message);
                        }
                    }
                }
                if(stop){
                    return;
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that built the activity, so these
     * UI updates run there. What 1 adds one row and reveals the list. What 2 marks the end of a
     * scan or a deletion and shows the empty view when no rows remain.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    ll_content_layout.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    loading_progressbar.setVisibility(View.GONE);
                    ApkInfo apkInfo = (ApkInfo) msg.obj;
                    apkInfoAdapter.addItem(apkInfo);
                    break;
                case 2:
                    if(apkInfoAdapter.getItemCount()==0){
                        loading_progressbar.setVisibility(View.GONE);
                        ll_content_layout.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    }else{
                        ll_content_layout.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                        loading_progressbar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private class ApkInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ApkInfo> apkInfos = new ArrayList<>();

        public void addItem(ApkInfo item){
            apkInfos.add(item);
            // The whole list is re-sorted on every add, using ApkInfo's own ordering, and then
            // redrawn.
            Collections.sort(apkInfos);
            notifyDataSetChanged();
        }

        public void removeItem(ApkInfo item){
            apkInfos.remove(item);
            notifyDataSetChanged();
        }

        /**
         * The tip is changed on the shared object itself, so the row and any other holder of that
         * object see the change.
         */
        public void updateItem(ApkInfo apkInfo) {
            apkInfo.tips="已安装";
            // indexOf relies on ApkInfo.equals. The row must still be in the list, or indexOf
            // returns -1 and set throws.
            apkInfos.set(apkInfos.indexOf(apkInfo),apkInfo);
            notifyDataSetChanged();

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_apkinfo, parent, false);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final ApkInfo item = apkInfos.get(position);
            viewHolder.tv_size.setText(item.size);
            viewHolder.tv_name.setText(item.appName);
            viewHolder.tv_version.setText(item.versionName+"  "+item.tips);
            viewHolder.iv_icon.setImageDrawable(item.icon);
            viewHolder.cb_selected.setChecked(item.checked);
            // A new listener is attached on every bind, so a recycled holder toggles the item it
            // now shows. It flips the model flag, not the box state, then refreshes the delete
            // button total.
            viewHolder.cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.checked=!item.checked;
                    updateButtonSize();
                }
            });

            viewHolder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InstallApkDialog installApkDialog = new InstallApkDialog(mContext, new InstallApkDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                        }

                        @Override
                        public void onRightButtonClick() {
                            // Recorded before the installer starts, so the receiver can match the
                            // package when it arrives. A cancelled install leaves the entry in
                            // place.
                            installApp.put(item.packageName,item);
                            PackageUtils.installApp(mContext, item.codePath);
                        }
                    });
                    installApkDialog.setApkInfo(item);
                    installApkDialog.show();
                }
            });
        }


        public List<ApkInfo> getSelectedList(){
            List<ApkInfo> list = new ArrayList<>();
            for (ApkInfo item:apkInfos){
                if(item.checked){
                    list.add(item);
                }
            }
            return list;
        }

        /**
         * Sum in bytes of checked rows; updateButtonSize formats it. It is 0 when nothing is
         * checked.
         */
        public long getSelectedSize(){
            long size=0;
            for (ApkInfo item:apkInfos){
                if(item.checked){
                    size+=item.totalSize;
                }
            }
            return size;
        }

        /**
         * Redraws every row so each checkbox matches its new flag, then updates the button total.
         */
        public void setAllChecked(boolean checked) {
            for (ApkInfo item:apkInfos){
                item.checked = checked;
            }
            notifyDataSetChanged();
            updateButtonSize();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return apkInfos!=null?apkInfos.size():0;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private View content_view;
            private TextView tv_size;
            private TextView tv_name;
            private TextView tv_version;
            private ImageView iv_icon;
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
        btn_delete.setText("清理："+ FormatUtils.formatBytesInByte(apkInfoAdapter.getSelectedSize()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_delete:
                // getSelectedList returns a separate list, so removing rows from the adapter
                // inside the loop below does not disturb this iteration.
                final List<ApkInfo> apkInfos = apkInfoAdapter.getSelectedList();
                if(apkInfos.size()>0) {
                    FileDeleteDialog fileDeleteDialog = new FileDeleteDialog(mContext, new FileDeleteDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {

                        }

                        @Override
                        public void onRightButtonClick() {
                            // For each row: the file is deleted, its size is credited, the row is
                            // removed, and any pending install entry is dropped. values().remove
                            // removes one mapping whose value equals the item.
                            for (ApkInfo item :apkInfos){
                                FileUtils.deleteFileByPath(item.codePath);
                                CleanHelper.addCleanRubbishSize(mContext, item.totalSize);
                                apkInfoAdapter.removeItem(item);
                                installApp.values().remove(item);
                            }
                            updateButtonSize();
                            // Reuses the end-of-scan message, so the empty view appears once the
                            // last row is deleted.
                            mHandler.sendEmptyMessage(2);
                        }
                    });
                    fileDeleteDialog.show();

                }else{
                    ToastUtils.show(mContext,"请选择要清理的安装包");
                }
                break;
            case R.id.cb_all_check:
                // By the time onClick runs, the box has already toggled, so isChecked is the new
                // state applied to every row.
                apkInfoAdapter.setAllChecked(cb_all_check.isChecked());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before unregistering the receiver, so the worker thread stops at its next check.
        stop=true;
        try{
            mContext.unregisterReceiver(appListenerReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
