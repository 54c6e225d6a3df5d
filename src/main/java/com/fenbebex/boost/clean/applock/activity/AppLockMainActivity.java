/*
 * Lists every launcher app except this one, lets the user mark which packages get locked, and
 * stores each choice in AppLockConfigUtils under the package name (1 locked, -1 not locked).
 * onCreate sends the user through an unlock screen first when a lock key exists. onResume starts
 * AppLockService and calls refreshUI, which loads the app list on a worker thread when the adapter
 * is empty. The worker posts each app to mHandler as message 1 and then message 2; message 2 sorts
 * the rows and syncs the lock button and the select-all box. Row toggles, the select-all box and
 * the camera area all write config values, and most of these paths restart AppLockService
 * afterwards.
 */
package com.fenbebex.boost.clean.applock.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.dialog.OpenCamarDialog;
import com.fenbebex.boost.clean.applock.dialog.PermissionCheckoutDialog;
import com.fenbebex.boost.clean.applock.mode.AppLockAppInfo;
import com.fenbebex.boost.clean.applock.mode.PhotoInfo;
import com.fenbebex.boost.clean.applock.service.AppLockService;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.applock.utils.PermissionUtils;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.permissions.PermissionsManager;
import com.fenbebex.boost.clean.permissions.PermissionsResultAction;
import com.fenbebex.boost.clean.utils.DLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppLockMainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ListView lv_custom_app;
    private CheckBox all_custom_app_checked;
    private AppInfoAdapter appInfoAdapter;
    private ImageView iv_set_lock;
    /**
     * Packages locked automatically the first time getAllApp sees them with no stored state; rows
     * whose package is in this array are also flagged isDefualt for the default-lock count tip.
     * Matching is exact string equality in inDefaultLockedApp.
     */
    private String[] defualt_locked_app = new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.android.gallery3d", "com.android.mms", "com.android.contacts"};
    /**
     * Both boxes always show the same value, the stored is_open_camara flag; refreshUI and
     * showOpenCameraDialog set them together.
     */
    private CheckBox cb_app_camar_left, cb_app_camar_right;
    private TextView tv_app_camar_left_count, tv_default_lock_app_count_tips;
    private LinearLayout ll_defulat_lock_app_tips, ll_app_camar_tips;
    private RelativeLayout rl_show_open_camara_dialog;
    /**
     * Stays null until showGrantPermissionDialog first runs, and each call to that method replaces
     * it; onResume re-runs its check whenever it exists.
     */
    private PermissionCheckoutDialog permissionCheckoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_customapp);
        // When a non-empty lock key is stored, an unlock screen opens before the list can be used;
        // lock_method 1 picks LocalNumLockActivity and any other value picks LocalImgLockActivity.
        // Request codes 300 and 600 are matched in onActivityResult.
        if (isLocked()) {
            if (AppLockConfigUtils.getInt(mContext, "lock_method") == 1) {
                startActivityForResult(new Intent(mContext, LocalNumLockActivity.class), 300);
            } else {
                startActivityForResult(new Intent(mContext, LocalImgLockActivity.class), 600);
            }
        }
        // Only a stored value of 0 is replaced, with 2; any other value is left as it is.
        if (AppLockConfigUtils.getInt(mContext, "input_psw_erro_count") == 0) {
            AppLockConfigUtils.setInt(mContext, "input_psw_erro_count", 2);
        }
    }

    /**
     * From Android O on, a service started while the app may be in the background has to be
     * started as a foreground service, so startForegroundService is used there and plain
     * startService below O.
     */
    private void startAppLockService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, AppLockService.class));
        } else {
            startService(new Intent(AppLockMainActivity.this, AppLockService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the permission check of a grant dialog created earlier, so its state reflects
        // grants made while this activity was paused.
        if (permissionCheckoutDialog != null) {
            permissionCheckoutDialog.checkPermission();
        }
        startAppLockService();
        // Also triggers the first app load, because refreshUI calls getAllApp while the adapter
        // list is empty.
        refreshUI();
    }

    @Override
    public void initViewAndEvent() {
        findViewById(R.id.banner_setting).setOnClickListener(this);
        lv_custom_app = (ListView) findViewById(R.id.lv_custom_app);
        iv_set_lock = (ImageView) findViewById(R.id.iv_set_lock);
        iv_set_lock.setOnClickListener(this);
        cb_app_camar_left = (CheckBox) findViewById(R.id.cb_app_camar_left);
        cb_app_camar_right = (CheckBox) findViewById(R.id.cb_app_camar_right);
        tv_app_camar_left_count = (TextView) findViewById(R.id.tv_app_camar_left_count);
        tv_default_lock_app_count_tips = (TextView) findViewById(R.id.tv_default_lock_app_count_tips);
        ll_defulat_lock_app_tips = (LinearLayout) findViewById(R.id.ll_defulat_lock_app_tips);
        ll_app_camar_tips = (LinearLayout) findViewById(R.id.ll_app_camar_tips);
        rl_show_open_camara_dialog = (RelativeLayout) findViewById(R.id.rl_show_open_camara_dialog);

        all_custom_app_checked = (CheckBox) findViewById(R.id.all_custom_app_checked);
        // The adapter starts with an empty list; rows arrive later from getAllApp through
        // mHandler.
        ArrayList<AppLockAppInfo> list = new ArrayList();
        appInfoAdapter = new AppInfoAdapter(list);
        lv_custom_app.setAdapter(appInfoAdapter);
        all_custom_app_checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when this listener runs, so without both
                // permissions it is reset to unchecked and the grant dialog is shown instead.
                if (!isGranAll()) {
                    showGrantPermissionDialog();
                    all_custom_app_checked.setChecked(false);
                } else {
                    boolean isChecked = all_custom_app_checked.isChecked();
                    // all_app_not_checked is always stored as the negation of the box's new state.
                    if (isChecked) {
                        AppLockConfigUtils.setBoolean(mContext, "all_app_not_checked", false);
                    } else {
                        AppLockConfigUtils.setBoolean(mContext, "all_app_not_checked", true);
                    }
                    // Applies the new state to every row, then restarts the service.
                    changeAllAppChecked(isChecked);
                    startAppLockService();
                }
            }
        });
    }

    private void showGrantPermissionDialog() {
        // Both callbacks, full grant and partial grant, only restart the service; nothing else
        // changes on either outcome.
        permissionCheckoutDialog = new PermissionCheckoutDialog(mContext, new PermissionCheckoutDialog.OnResultListener() {
            @Override
            public void onAllGrant() {
                startAppLockService();
            }

            @Override
            public void onNotAllGrant(int grantCount) {
                startAppLockService();
            }
        });
        permissionCheckoutDialog.show();
    }

    private boolean isGranAll() {

        // Both the overlay permission and the usage-access switch must be on; if either is
        // missing, this returns false.
        return PermissionUtils.isSystemAlertWindowEnable(mContext) && PermissionUtils.usageSwitchOpen(mContext);

    }

    private boolean isLocked() {
        // A lock exists once a non-empty lock_key string is stored; TextUtils.isEmpty treats null
        // and "" the same, so both mean no lock.
        return !TextUtils.isEmpty(AppLockConfigUtils.getString(mContext, "lock_key"));
    }

    /**
     * Syncs the select-all box with the rows: it is checked only when the checked count equals the
     * row count. An empty list also gets a checked box, since 0 equals 0. With 10 rows: 10 checked
     * means box on and flag false; 3 checked means box off and flag false; 0 checked means box off
     * and flag true.
     */
    private void refreshAllCheck() {
        ArrayList<AppLockAppInfo> list = appInfoAdapter.getAllList();
        if (list != null && list.size() == appInfoAdapter.getAllCheckedApp().size()) {
            all_custom_app_checked.setChecked(true);
            AppLockConfigUtils.setBoolean(mContext, "all_app_not_checked", false);
        } else {
            if (appInfoAdapter.getAllCheckedApp().size() == 0) {
                AppLockConfigUtils.setBoolean(mContext, "all_app_not_checked", true);
            } else {
                AppLockConfigUtils.setBoolean(mContext, "all_app_not_checked", false);
            }
            all_custom_app_checked.setChecked(false);
        }

        // Same version split as startAppLockService, so every call that ends in message 2 also
        // restarts the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(mContext, AppLockService.class));
        } else {
            startService(new Intent(mContext, AppLockService.class));
        }
    }

    private void refreshUI() {
        // Both camera boxes are reapplied from storage on every resume, so changes made on other
        // screens show up here.
        boolean is_open_camara = AppLockConfigUtils.getBoolean(mContext, "is_open_camara", false);
        cb_app_camar_left.setChecked(is_open_camara);
        cb_app_camar_right.setChecked(is_open_camara);
        // With a lock set, the set-lock button and the default-lock tip are hidden, and the camera
        // area and the more button become visible and clickable.
        if (isLocked()) {
            iv_set_lock.setVisibility(View.GONE);
            ll_defulat_lock_app_tips.setVisibility(View.GONE);
            ll_app_camar_tips.setVisibility(View.VISIBLE);
            rl_show_open_camara_dialog.setOnClickListener(this);
            findViewById(R.id.banner_more).setVisibility(View.VISIBLE);
            findViewById(R.id.banner_more).setOnClickListener(this);
            // Counts the photos flagged isnew. New photos take priority over the total and are
            // drawn in fake bold. Example: 3 photos with 1 new show the one-pic "new" string with
            // 1 in bold; 3 photos with 0 new show the plain plural string with 3; 0 photos hide
            // the line.
            ArrayList<PhotoInfo> photos = PhotoInfo.newInstants().getPhoto(mContext, false);
            int count_new = 0;
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).isnew) {
                    count_new++;
                }
            }
            if (count_new == 0) {
                if (photos.size() == 0) {
                    tv_app_camar_left_count.setVisibility(View.GONE);
                } else {
                    tv_app_camar_left_count.setVisibility(View.VISIBLE);
                    tv_app_camar_left_count.getPaint().setFakeBoldText(false);
                    // The singular string is used only when the count is exactly 1, and the plural
                    // string otherwise.
                    if (photos.size() == 1) {
                        tv_app_camar_left_count.setText(getString(R.string.applock_howmuch_erro_photo_onepic, "" + photos.size()));
                    } else {
                        tv_app_camar_left_count.setText(getString(R.string.applock_howmuch_erro_photo, "" + photos.size()));
                    }
                }

            } else {
                tv_app_camar_left_count.setVisibility(View.VISIBLE);
                tv_app_camar_left_count.getPaint().setFakeBoldText(true);
                if (count_new == 1) {
                    tv_app_camar_left_count.setText(getString(R.string.applock_howmuch_new_erro_photo_onepic, "" + count_new));
                } else {
                    tv_app_camar_left_count.setText(getString(R.string.applock_howmuch_new_erro_photo, "" + count_new));
                }
            }

        } else {
            iv_set_lock.setVisibility(View.VISIBLE);
            tv_app_camar_left_count.getPaint().setFakeBoldText(false);
            ll_app_camar_tips.setVisibility(View.GONE);
            tv_app_camar_left_count.setVisibility(View.GONE);
        }
        // Reloads only when the adapter has no rows, so resuming keeps a list that is already
        // loaded along with its check states.
        if (appInfoAdapter.list == null || appInfoAdapter.list.size() == 0) {
            getAllApp();
        }
        // Runs last, so the count line stays hidden while the camera option is off, whatever the
        // branches above set.
        if (!is_open_camara) {
            tv_app_camar_left_count.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from either unlock screen that carries no Intent closes this activity, so the
        // list is reachable only after the unlock screen returns data.
        if (requestCode == 300) {
            if (data == null) {
                finish();
            }
        } else if (requestCode == 600) {
            if (data == null) {
                finish();
            }
        }
    }

    /**
     * Wraps one mutable list that the handler, refreshAllCheck, changeAllAppChecked and getAllApp
     * all reach through getAllList; changes made on the UI thread must be followed by
     * notifyDataSetChanged.
     */
    class AppInfoAdapter extends BaseAdapter {
        private final ArrayList<AppLockAppInfo> list;

        public ArrayList<AppLockAppInfo> getAllList() {
            return list;
        }

        public AppInfoAdapter(ArrayList<AppLockAppInfo> list) {
            this.list = list;
        }

        /**
         * Builds a new list on each call by a full scan; a single row click calls it up to three
         * times.
         */
        public ArrayList<AppLockAppInfo> getAllCheckedApp() {
            ArrayList<AppLockAppInfo> checkedApps = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).checked) {
                    checkedApps.add(list.get(i));
                }
            }
            return checkedApps;
        }

        /**
         * Selects rows flagged isDefualt, whether or not they are checked; the result's size feeds
         * the default-lock tip.
         */
        public ArrayList<AppLockAppInfo> getDefaultCheckedApp() {
            ArrayList<AppLockAppInfo> defaultApps = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isDefualt) {
                    defaultApps.add(list.get(i));
                }
            }
            return defaultApps;
        }

        /**
         * Called once per loaded app from message 1 on the UI thread, so the list redraws as each
         * row arrives.
         */
        public void addItem(AppLockAppInfo value) {
            list.add(value);
            notifyDataSetChanged();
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
            // Ids are positions, so they change when message 2 sorts the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Standard view recycling: the Holder is stored under the layout's resource id, which
            // setTag(int, Object) accepts as a key, and is reused when the row is recycled.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.applock_item_custom_app, null);
                holder = new Holder();
                holder.item_custom_app_icon = (ImageView) convertView.findViewById(R.id.item_custom_app_icon);
                holder.item_custom_app_name = (TextView) convertView.findViewById(R.id.item_custom_app_name);
                holder.item_custom_app_checked = (CheckBox) convertView.findViewById(R.id.item_custom_app_checked);
                convertView.setTag(R.layout.applock_item_custom_app, holder);
            } else {
                holder = (Holder) convertView.getTag(R.layout.applock_item_custom_app);
            }
            AppLockAppInfo appInfo = list.get(position);
            holder.item_custom_app_name.setText(appInfo.appname);
            holder.item_custom_app_icon.setImageDrawable(appInfo.icon);
            holder.item_custom_app_checked.setChecked(appInfo.checked);
            // The checkbox artwork depends on whether a lock key exists, and it is reapplied on
            // each bind because rows are recycled.
            if (isLocked()) {
                holder.item_custom_app_checked.setButtonDrawable(R.drawable.applock_checkbox_lock_selector);
            } else {
                holder.item_custom_app_checked.setButtonDrawable(R.drawable.applock_checkbox_item_app_select);
            }
            // A fresh listener is created on each bind, capturing this position and holder; it is
            // set on both the checkbox and the whole row, so a click on either toggles the same
            // model.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permissions are only enforced once a lock key exists. The click is then
                    // undone by restoring the checkbox from the unchanged model, because a
                    // CheckBox flips itself before its listener runs. Before a lock is set, rows
                    // toggle freely.
                    if (!isGranAll() && isLocked()) {
                        showGrantPermissionDialog();
                        holder.item_custom_app_checked.setChecked(list.get(position).checked);
                    } else {
                        // The model is flipped first, then 1 or -1 is stored under the package
                        // name; these are the same values getAllApp reads back on the next load.
                        list.get(position).checked = !list.get(position).checked;
                        if (list.get(position).checked) {
                            DLog.i("checked_true:", list.get(position).packagename);
                            AppLockConfigUtils.setLockedAppInt(mContext, list.get(position).packagename, 1);
                        } else {
                            DLog.i("checked_false:", list.get(position).packagename);
                            AppLockConfigUtils.setLockedAppInt(mContext, list.get(position).packagename, -1);
                        }
                        notifyDataSetChanged();
                        // The lock button is enabled only while at least one row is checked.
                        if (appInfoAdapter.getAllCheckedApp().size() > 0) {
                            iv_set_lock.setImageResource(R.drawable.applock_icon_lock_click);
                            iv_set_lock.setEnabled(true);
                        } else {
                            iv_set_lock.setEnabled(false);
                            iv_set_lock.setImageResource(R.drawable.applock_icon_lock_noclick);
                        }
                        // Same select-all and all_app_not_checked rule as refreshAllCheck, applied
                        // right after a single toggle.
                        if (getAllCheckedApp().size() == list.size()) {
                            all_custom_app_checked.setChecked(true);
                            AppLockConfigUtils.setBoolean(mContext, "all_app_not_checked", false);
                        } else {
                            if (getAllCheckedApp().size() == 0) {
                                AppLockConfigUtils.setBoolean(mContext, "all_app_not_checked", true);
                            } else {
                                AppLockConfigUtils.setBoolean(mContext, "all_app_not_checked", false);
                            }
                            all_custom_app_checked.setChecked(false);
                        }
                    }
                    // Runs even when the click was undone for missing permissions.
                    startAppLockService();
                }
            };
            holder.item_custom_app_checked.setOnClickListener(onClickListener);
            convertView.setOnClickListener(onClickListener);
            return convertView;
        }

        class Holder {
            public ImageView item_custom_app_icon;
            public TextView item_custom_app_name;
            public CheckBox item_custom_app_checked;
        }

    }

    // what 1: one loaded app to add; what 2: loading finished
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages from one handler without delay are handled in the order they were sent, so
            // every message 1 is processed before message 2.
            switch (msg.what) {
                case 1:
                    AppLockAppInfo appInfo = (AppLockAppInfo) msg.obj;
                    appInfoAdapter.addItem(appInfo);
                    break;
                case 2:
                    // The list is sorted once, after all rows are in: checked rows first, then by
                    // name.
                    Collections.sort(appInfoAdapter.getAllList(), comparator);
                    appInfoAdapter.notifyDataSetChanged();
                    if (appInfoAdapter.getAllCheckedApp().size() > 0) {
                        iv_set_lock.setImageResource(R.drawable.applock_icon_lock_click);
                        iv_set_lock.setEnabled(true);
                    } else {
                        iv_set_lock.setImageResource(R.drawable.applock_icon_lock_noclick);
                        iv_set_lock.setEnabled(false);
                    }
                    // The default-lock tip appears only before a lock key exists. Its number is
                    // the count of listed default packages found among launcher apps; for example,
                    // 3 of the 5 present gives 3.
                    if (TextUtils.isEmpty(AppLockConfigUtils.getString(mContext, "lock_key"))) {
                        tv_default_lock_app_count_tips.setText(getString(R.string.applock_defualt_lock_tips_title, "" + appInfoAdapter.getDefaultCheckedApp().size()));
                        ll_defulat_lock_app_tips.setVisibility(View.VISIBLE);
                    } else {
                        ll_defulat_lock_app_tips.setVisibility(View.GONE);
                    }
                    // Also restarts the service, through refreshAllCheck.
                    refreshAllCheck();
                    break;
            }
        }
    };

    private boolean inDefaultLockedApp(String packagename) {
        // Linear scan over the fixed array with exact, case-sensitive matching.
        for (int i = 0; i < defualt_locked_app.length; i++) {
            if (defualt_locked_app[i].equals(packagename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The list is cleared on the calling thread; label and icon loading happen on a worker thread.
     * Rows reach the adapter only through mHandler, which was created on the UI thread, so the
     * adapter is changed there.
     */
    public void getAllApp() {
        if (appInfoAdapter.getAllList() != null) {
            appInfoAdapter.getAllList().clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = mContext.getPackageManager();
                // Matches activities declared with MAIN and LAUNCHER, which are the entries a home
                // screen shows.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
                for (int i = 0; i < resolveInfos.size(); i++) {
                    ResolveInfo resolveInfo = resolveInfos.get(i);
                    AppLockAppInfo appInfo = new AppLockAppInfo();
                    appInfo.packagename = resolveInfo.activityInfo.packageName;
                    // This app's own package is skipped, so it never shows up in the list.
                    if (!appInfo.packagename.equals(getPackageName())) {
                        appInfo.appname = resolveInfo.activityInfo.loadLabel(packageManager).toString().trim();
                        appInfo.icon = resolveInfo.activityInfo.loadIcon(packageManager);
                        // 1 = locked, -1 = not locked, 0 = not decided yet
                        int lockedAppInt = AppLockConfigUtils.getLockedAppInt(mContext, appInfo.packagename, 0);
                        if (lockedAppInt == -1) {
                            appInfo.checked = false;
                        } else if (lockedAppInt == 1) {
                            appInfo.checked = true;
                        } else if (lockedAppInt == 0) {
                            if (inDefaultLockedApp(appInfo.packagename)) {
                                AppLockConfigUtils.setLockedAppInt(mContext, appInfo.packagename, 1);
                                appInfo.checked = true;
                            } else {
                                AppLockConfigUtils.setLockedAppInt(mContext, appInfo.packagename, -1);
                                appInfo.checked = false;
                            }
                        }
                        // isDefualt depends only on the array, not on the stored state, so a
                        // default package the user unlocked still counts in the tip.
                        if (inDefaultLockedApp(appInfo.packagename)) {
                            appInfo.isDefualt = true;
                        } else {
                            appInfo.isDefualt = false;
                        }
                        Message message = new Message();
                        message.obj = appInfo;
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                }
                // Sent after the loop, even when no apps were found, so the sort and UI sync still
                // run on an empty list.
                mHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * Checked rows come before unchecked ones; within each group rows are ordered by appname using
     * String.compareTo, which is case-sensitive. Example: checked "b" and unchecked "a" gives "b"
     * first; unchecked "Zed" and "apple" gives "Zed" first, because uppercase letters sort below
     * lowercase.
     */
    private Comparator<AppLockAppInfo> comparator = new Comparator<AppLockAppInfo>() {
        @Override
        public int compare(AppLockAppInfo o1, AppLockAppInfo o2) {
            if (o1.checked && o2.checked) {
                return o1.appname.compareTo(o2.appname);
            } else if (!o1.checked && !o2.checked) {
                return o1.appname.compareTo(o2.appname);
            } else {
                if (o1.checked) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    };

    private void showOpenCameraDialog() {
        final OpenCamarDialog openCamarDialog = new OpenCamarDialog(mContext, R.style.appLockDialog);
        openCamarDialog.show();
        openCamarDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored as on before the permission check, so it stays on even when
                // the camera permission is not yet held.
                AppLockConfigUtils.setBoolean(mContext, "is_open_camara", true);
                // The checkboxes turn on only if the permission is already granted; otherwise
                // checkCameraPermission starts a request and the dialog just closes.
                if (checkCameraPermission()) {
                    openCamarDialog.dismiss();
                    cb_app_camar_left.setChecked(true);
                    cb_app_camar_right.setChecked(true);
                } else {
                    openCamarDialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner_setting:
                finish();
                break;
            case R.id.iv_set_lock:
                // Lock setup is blocked until both permissions are granted, and the grant dialog
                // is shown instead.
                if (!isGranAll()) {
                    showGrantPermissionDialog();
                    return;
                }
                startActivity(new Intent(mContext, SetupImgActivity.class));
                break;
            // This listener is set only in refreshUI's locked branch, so the click needs a lock
            // key to exist.
            case R.id.banner_more:
                startActivity(new Intent(mContext, AppLockSettingActivity.class));
                break;
            case R.id.rl_show_open_camara_dialog:
                // With the option on, the photo screen opens only when the camera permission is
                // held; without it a request is made and nothing opens. With the option off, the
                // enable dialog is shown.
                if (AppLockConfigUtils.getBoolean(mContext, "is_open_camara", false)) {
                    if (checkCameraPermission()) {
                        startActivity(new Intent(mContext, CamaraPsErroActivity.class));
                    }

                } else {
                    showOpenCameraDialog();
                }
                break;
        }
    }

    /**
     * Returns true only when every permission in the array is granted; the loop stops at the first
     * one that is not. Otherwise it starts a request through PermissionsManager with empty
     * callbacks and returns false at once, so callers act only on a grant that already exists.
     */
    private boolean checkCameraPermission() {
        int result;
        boolean gotPermission = false;
        String[] permissions = new String[]{"android.permission.CAMERA"};
        for (String permission : permissions) {
            result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                gotPermission = false;
                break;
            }
            gotPermission = true;

        }
        if (gotPermission) {
            return true;

        } else {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied(String permission) {

                }
            });
            return false;
        }
    }

    /**
     * The models are updated and redrawn on the UI thread first. Then a worker thread writes 1 or
     * -1 for every package, reading the same list by index.
     */
    private void changeAllAppChecked(final boolean ifChecked) {

        final ArrayList<AppLockAppInfo> allList = appInfoAdapter.getAllList();
        for (int i = 0; i < allList.size(); i++) {
            appInfoAdapter.getAllList().get(i).checked = ifChecked;
        }
        appInfoAdapter.notifyDataSetChanged();


        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < allList.size(); i++) {
                    if (ifChecked) {
                        // Writes the same per-package values as a single row toggle, one for each
                        // row in the list.
                        AppLockConfigUtils.setLockedAppInt(mContext, appInfoAdapter.getAllList().get(i).packagename, 1);
                    } else {
                        AppLockConfigUtils.setLockedAppInt(mContext, appInfoAdapter.getAllList().get(i).packagename, -1);
                    }
                }
            }
        }).start();


    }
}
