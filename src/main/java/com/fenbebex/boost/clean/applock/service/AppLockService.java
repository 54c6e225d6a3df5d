/*
 * Runs as a foreground service that checks every 500 ms, through Handler message 0, which package
 * was used most recently. When that package is marked locked in lockMap with status 1 and its
 * grace period has passed, the service covers the screen with a full-screen overlay that asks for
 * a pattern or a four-digit number. initMap loads lockMap on a worker thread on each start command
 * and replaces the map whole. lockTimeMap records when each app's lock screen was last shown.
 * Screen-off broadcasts stop the checks and screen-on broadcasts restart them. Correct input
 * removes the overlay, while wrong input is counted and may trigger a camera photo once the
 * configured count is reached.
 */
package com.fenbebex.boost.clean.applock.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.adapter.NumberPsForWindowAdapter;
import com.fenbebex.boost.clean.applock.carema.CameraUtils;
import com.fenbebex.boost.clean.applock.mode.AppLockAppInfo;
import com.fenbebex.boost.clean.applock.mode.NumberInfo;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockDeviceUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockPackageUtils;
import com.fenbebex.boost.clean.applock.utils.BitmapUtils;
import com.fenbebex.boost.clean.applock.utils.FastBlur;
import com.fenbebex.boost.clean.applock.utils.PermissionUtils;
import com.fenbebex.boost.clean.applock.view.LockPatternView;
import com.fenbebex.boost.clean.notification.model.NotificationCenter;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.ImageDownLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives drawn patterns from the pattern lock screen and key taps from the number lock screen.
 * Only one of the two screens is built per overlay, chosen in showView from the stored lock
 * method.
 */
public class AppLockService extends Service implements LockPatternView.OnPatternListener, NumberItemClickCallBack {
    private static final String TAG = "AppLockService";
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private Context mContext;

    /**
     * Static and replaced by each showView; only destroyView sets it back to null.
     */
    public static View mLockView;

    private TextView iv_number1, iv_number2, iv_number3, iv_number4;
    private GridView gv_input_number;
    private ImageView imgview;
    private String lockPackage = "com.tencent.mm";
    /**
     * Package seen on the previous poll. A lock is only considered when the top package differs
     * from it, so staying in one app does not reopen the overlay. An empty value makes the next
     * poll treat any package as new.
     */
    private String lastPackage = "";
    public static String lockPattenString;
    /**
     * Maps a package name to its stored lock status. Only non-zero statuses are kept, and only
     * status 1 brings up the overlay. The field is volatile because initMap's worker thread
     * assigns a new map that the main-thread poll then reads.
     */
    public static volatile HashMap<String, Integer> lockMap = new HashMap<>();
    /**
     * Grace period in milliseconds after a lock screen was shown, during which the same app is not
     * locked again; the default of 180000 is three minutes.
     */
    public static long leftTime;
    public static boolean leftTime_is_open=true;
    private ScreenOnOffReceiver screenOnOffReceiver;
    /**
     * Set by ScreenOnOffReceiver; while it is true, the poll ends itself on its next message.
     */
    boolean scrrenIsOff = false;
    /**
     * Keys are "package_show_time_" plus the package name, and values are millisecond timestamps
     * of the last show. The map is concurrent because initMap writes to it from a worker thread
     * while the main thread reads it.
     */
    private ConcurrentHashMap<String, Long> lockTimeMap = new ConcurrentHashMap<>();
    private LockPatternView lock_pattern;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_click;
    private TextView tv_progress_setuptips, tv_progress_setuptips_img;
    private LinearLayout ll_input_show_numer;
    private ImageView iv_lock_appicon, iv_app_icon_ad;
    private TextView tv_lock_appname, tv_app_name_ad;

    /**
     * Poll loop: each message 0 reads the top package, decides whether to lock it, and then
     * schedules itself again 500 ms later.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Removing the pending message here ends the loop until the receiver or onStartCommand
            // sends a new one.
            if (scrrenIsOff) {
                mHandler.removeMessages(0);
                return;
            }

            super.handleMessage(msg);
            if (msg.what == 0) {
                String pkg = getTopPackage();
                // This app's own package is skipped, so it is never locked. An empty result means
                // usage access is off or no stats came back, and that poll locks nothing.
                if (!TextUtils.isEmpty(pkg) && !pkg.equals(mContext.getPackageName()) && !pkg.equals(lastPackage)) {
                    DLog.d(TAG, "app run packageName: " + pkg);
                    lastPackage = pkg;
                    // Read again here, so a pattern or grace period changed in the settings is
                    // used by the next lock even if the service was not started again since.
                    lockPattenString = AppLockConfigUtils.getString(mContext, "lock_key");
                    leftTime = AppLockConfigUtils.getLong(mContext, "app_lock_left_time", 180000L);
                    leftTime_is_open = AppLockConfigUtils.getBoolean(mContext, "app_lock_left_time_is_open", true);
                    // No app is locked here while the key of the lock method in use is not stored.
                    if (!TextUtils.isEmpty(AppLockConfigUtils.getInt(mContext, "lock_method") == 1 ? AppLockConfigUtils.getString(mContext, "lock_key_number") : lockPattenString)) {
                        // One read of the field, so a reload that swaps the map in between cannot
                        // take the entry away after containsKey.
                        HashMap<String, Integer> map = lockMap;
                        if (map != null && map.containsKey(pkg)) {
                            int lockStatus = map.get(pkg);
                            if (lockStatus == 1) {
                                // Example: with leftTime 180000 and a show 100000 ms ago, no
                                // overlay appears; once 180000 ms or more have passed, it does. A
                                // stored time of 0, no stored time, or a grace period that is
                                // switched off or zero means the overlay appears at once.
                                if (leftTime_is_open&&leftTime > 0&&lockTimeMap!=null&&lockTimeMap.containsKey("package_show_time_" + pkg)) {
                                    long showTime = lockTimeMap.get("package_show_time_" + pkg);
                                    if (showTime == 0) {
                                        showView();
                                    } else {
                                        if (System.currentTimeMillis() - showTime >= leftTime) {
                                            showView();
                                        }
                                    }
                                } else {
                                    showView();
                                }
                            }
                        }
                    }
                }
                // Removing before sending keeps a single pending poll, even when onStartCommand or
                // the receiver queued one as well.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    };
    private ViewGroup ll_ad_use;
    private View ll_ad;
    private LinearLayout ll_app_info;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service is only driven by start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        // Screen on and off broadcasts reach only receivers registered at run time, so this
        // receiver is registered here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenOnOffReceiver = new ScreenOnOffReceiver();
        registerReceiver(screenOnOffReceiver, intentFilter);

        // Notification id 1009 is the same id that onDestroy cancels.
        startForeground(1009, NotificationCenter.getForeroundNotify(this));
    }

    /**
     * True only when both the overlay permission and usage access are granted; without them the
     * overlay cannot be added or the top app cannot be read.
     */
    private boolean isGranAll() {
        if (PermissionUtils.isSystemAlertWindowEnable(mContext) && PermissionUtils.usageSwitchOpen(mContext)) {
            return true;
        }
        return false;
    }

    /**
     * stopSelf only asks the system to stop the service and does not return early, so initMap runs
     * in every case.
     */
    private void needStopSelf() {
        if (!isGranAll()) {
            stopSelf();
        }
        // Stops when neither a pattern key nor a number key is stored.
        if (TextUtils.isEmpty(AppLockConfigUtils.getString(mContext, "lock_key")) && TextUtils.isEmpty(AppLockConfigUtils.getString(mContext, "lock_key_number"))) {
            stopSelf();
        }
        if (AppLockConfigUtils.getBoolean(mContext, "all_app_not_checked", false)) {
            stopSelf();
        }
        initMap();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Lock state is reloaded, the settings are read, and a poll is sent at once. The handler
        // reads these settings again each time the top package changes.
        needStopSelf();
        lockPattenString = AppLockConfigUtils.getString(mContext, "lock_key");
        leftTime = AppLockConfigUtils.getLong(mContext, "app_lock_left_time", 180000L);
        leftTime_is_open=AppLockConfigUtils.getBoolean(mContext, "app_lock_left_time_is_open", true);

        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reloads lock state on every start command, so apps ticked or unticked since the last start
     * are locked or let through. The load runs on a separate thread and fills a new map that then
     * takes the old one's place, so polls see the previous state until it finishes.
     */
    private void initMap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Integer> map = new HashMap<>();

                PackageManager pm = getPackageManager();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolves = pm.queryIntentActivities(mainIntent, 0);
                String packageName;
                // Each launcher activity is one entry, so a package with several launcher
                // activities is read again, and put simply stores the same values over the earlier
                // ones.
                for (int i = 0; i < resolves.size(); i++) {
                    packageName = resolves.get(i).activityInfo.packageName;
                    if (!packageName.equals(getPackageName())) {
                        // The default of 0 means not locked. Such packages are left out, so
                        // containsKey in the poll means a stored non-zero status.
                        int status = AppLockConfigUtils.getLockedAppInt(mContext, packageName, 0);
                        if (status != 0) {
                            map.put(packageName, status);
                        }
                        // Show times stored by showView are copied in, so the grace period holds
                        // across service restarts. Entries are only added here, never removed.
                        long showTime = AppLockConfigUtils.getLong(mContext, "package_show_time_" + packageName);

                        if (showTime != 0) {
                            lockTimeMap.put("package_show_time_" + packageName, showTime);
                        }
                    }
                }
                // One reference write; because the field is volatile, the poll sees the fully
                // filled map.
                lockMap = map;
            }
        }).start();
    }


    @SuppressLint("NewApi")
    private String getTopPackage() {
        String pkg = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (appUsageOpen()) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();

                // Stats are asked for the span from 1000 * 1000 ms (1000 s) before now up to now.
                List<UsageStats> usageStatsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
                if (usageStatsList != null) {
                    if (usageStatsList != null && usageStatsList.size() > 0) {
                        // Keyed by last-used time, so lastKey is the most recent. Of two stats
                        // with the same time, only the one put last is kept.
                        SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                        for (UsageStats usageStats : usageStatsList) {
                            mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                        }
                        if (mySortedMap != null && !mySortedMap.isEmpty()) {
                            pkg = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                        }
                    }
                }
            }
        } else {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks(1) returns at most the top task. If its activity's package is empty,
            // the first running process name is used instead.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ComponentName cn = tasks.get(0).topActivity;
            pkg = cn.getPackageName();

            if (TextUtils.isEmpty(pkg)) {
                pkg = am.getRunningAppProcesses().get(0).processName;
            }


        }
        return pkg;

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean appUsageOpen() {
        // Reads the usage-stats app op for this uid and package; only MODE_ALLOWED counts as open.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Removes any overlay on screen and stores the show time, in both the settings and
     * lockTimeMap, for the grace check. It then builds the view for the current lock method, fills
     * in the locked app's icon and name, and adds the view as a full-screen overlay.
     */
    public void showView() {
        hideView();
        AppLockConfigUtils.setLong(mContext, "package_show_time_" + lastPackage, System.currentTimeMillis());
        lockTimeMap.put("package_show_time_" + lastPackage, System.currentTimeMillis());
        // Clears digits left by the previous number view. Before any number view exists, the
        // fields are null and only currentNumber is reset.
        resetPs();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The count of wrong tries starts again for each overlay.
        pswErroCount = 0;
        int lockMethod = AppLockConfigUtils.getInt(mContext, "lock_method");
        if (lockMethod == 1) {
            mLockView = createNumberView();
        } else {
            mLockView = createView();
        }
        lastLockMethod = lockMethod;
        initAd(mLockView);
        AppLockAppInfo appLockAppInfo = AppLockPackageUtils.getAppInfo(mContext, lastPackage);
        Bitmap bitmap = BitmapUtils.drawableToBitmap(mContext, appLockAppInfo.icon);
        iv_lock_appicon.setImageBitmap(bitmap);
        tv_lock_appname.setText(appLockAppInfo.appname);
        iv_app_icon_ad.setImageBitmap(bitmap);
        tv_app_name_ad.setText(appLockAppInfo.appname);
        initBluer(lastPackage, bitmap);
        mParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //兼容8.0悬浮窗
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // A not-focusable window gets no key events, while touches on this full-screen view still
        // reach it.
        mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            mParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        // FLAG_SECURE keeps the lock screen out of screenshots and off non-secure displays.
        mParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Needs the overlay permission that isGranAll checks when the service starts.
        mWindowManager.addView(mLockView, mParams);
    }

    /**
     * Builds a blurred background from the app icon. The result is cached in memory by package
     * name, so later locks of the same app skip the work.
     */
    private void initBluer(String packageName, Bitmap iconBitmap) {

        Bitmap bluerBitmap = ImageDownLoader.getInstance(mContext).getBitmapFromMemCache(packageName);
        if (bluerBitmap == null) {
            // Drawing onto a new bitmap leaves the icon shown in the header views untouched by the
            // scaling and blurring below.
            Bitmap tempIcon = Bitmap.createBitmap(iconBitmap.getWidth(),
                    iconBitmap.getHeight(), iconBitmap.getConfig());
            Canvas canvas = new Canvas(tempIcon);
            canvas.drawBitmap(iconBitmap, new Matrix(), new Paint());

            iconBitmap = BitmapUtils.yasuo(tempIcon, mContext, tempIcon.getWidth(), tempIcon.getWidth(), 80);
            iconBitmap = FastBlur.blurBitmapAll(iconBitmap, mContext, 25);
            iconBitmap = BitmapUtils.yasuo(iconBitmap, mContext, iconBitmap.getWidth(),
                    iconBitmap.getWidth(), 280);
            bluerBitmap = FastBlur.blurBitmapAll(iconBitmap, mContext, 25);
            ImageDownLoader.getInstance(mContext).addBitmapToMemoryCache(packageName, bluerBitmap);
        }
        // Dividing by 10 before multiplying rounds down first; for example, a height of 1920 gives
        // 192 * 9 = 1728 for both sides.
        int side = AppLockDeviceUtils.getDeviceHeight(mContext) / 10 * 9;
        ViewGroup.LayoutParams layoutParams = imgview.getLayoutParams();
        layoutParams.width = side;
        layoutParams.height = side;
        imgview.setLayoutParams(layoutParams);
        imgview.setImageBitmap(bluerBitmap);
    }

    /**
     * Inflates the number lock screen and binds the four digit cells and the keypad grid. The
     * banner is hidden.
     */
    private View createNumberView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.applock_layout_unlock_number, null);
        gv_input_number = (GridView) view.findViewById(R.id.gv_input_number);
        iv_number1 = (TextView) view.findViewById(R.id.iv_number1);
        iv_number2 = (TextView) view.findViewById(R.id.iv_number2);
        iv_number3 = (TextView) view.findViewById(R.id.iv_number3);
        ll_input_show_numer = (LinearLayout) view.findViewById(R.id.ll_input_show_numer);
        iv_number4 = (TextView) view.findViewById(R.id.iv_number4);


        iv_lock_appicon = (ImageView) view.findViewById(R.id.iv_lock_appicon);
        tv_lock_appname = (TextView) view.findViewById(R.id.tv_lock_appname);

        iv_app_icon_ad = (ImageView) view.findViewById(R.id.iv_app_icon_ad);
        tv_app_name_ad = (TextView) view.findViewById(R.id.tv_app_name_ad);

        view.findViewById(R.id.banner_layout).setVisibility(View.INVISIBLE);
        imgview = (ImageView) view.findViewById(R.id.iv_app_icon_bluer_big);
        ll_app_info = (LinearLayout) view.findViewById(R.id.ll_app_info);
        tv_progress_setuptips = (TextView) view.findViewById(R.id.tv_progress_setuptips);

        ArrayList<NumberInfo> list = new NumberInfo().getNumberList();
        // Passing this service as the callback sends every keypad tap to onItemClickCallBack.
        NumberPsForWindowAdapter adapter = new NumberPsForWindowAdapter(mContext, list, true, this);
        gv_input_number.setAdapter(adapter);
        view.setFitsSystemWindows(true);
        return view;
    }

    /**
     * Inflates the pattern lock screen. A finished pattern reaches onPatternDetected through the
     * listener set here.
     */
    private View createView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.applock_layout_unlock_img, null);

        lock_pattern = (LockPatternView) view.findViewById(R.id.lock_pattern);
        lock_pattern.setIsUnLock(true);
        tv_progress_setuptips_img = (TextView) view.findViewById(R.id.tv_progress_setuptips);
        view.findViewById(R.id.banner_layout).setVisibility(View.INVISIBLE);
        lock_pattern.setOnPatternListener(this);

        iv_lock_appicon = (ImageView) view.findViewById(R.id.iv_lock_appicon);
        tv_lock_appname = (TextView) view.findViewById(R.id.tv_lock_appname);

        iv_app_icon_ad = (ImageView) view.findViewById(R.id.iv_app_icon_ad);
        tv_app_name_ad = (TextView) view.findViewById(R.id.tv_app_name_ad);

        imgview = (ImageView) view.findViewById(R.id.iv_app_icon_bluer_big);
        view.setFitsSystemWindows(true);
        ll_app_info = (LinearLayout) view.findViewById(R.id.ll_app_info);
        return view;
    }

    /**
     * Binds the ad containers that hideView collapses again.
     */
    private void initAd(View view) {

        ll_ad = view.findViewById(R.id.ll_ad);
        ll_ad_use = (ViewGroup) view.findViewById(R.id.ll_ad_use);

        loadNative();
    }

    public void loadNative() {

    }

    private int lastLockMethod = 0;

    /**
     * Removes the overlay only if it is attached and shown, and keeps the view reference. The app
     * info row is made visible again and the ad containers are hidden.
     */
    private void hideView() {
        if (mLockView != null && mLockView.isShown()) {
            mWindowManager.removeViewImmediate(mLockView);
            if (ll_ad != null && ll_ad_use != null && ll_app_info != null) {
                ll_app_info.setVisibility(View.VISIBLE);
                ll_ad_use.setVisibility(View.GONE);
                ll_ad.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike hideView, also clears the static mLockView.
     */
    private void destroyView() {
        if (mLockView != null && mLockView.isShown()) {
            mWindowManager.removeViewImmediate(mLockView);
            mLockView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The poll is stopped first, so no queued message runs after the receiver is gone.
        mHandler.removeMessages(0);
        unregisterReceiver(screenOnOffReceiver);
        destroyView();

        // lockMap is static, so it is emptied here; the next start fills a new map in initMap.
        if (lockMap != null)
            lockMap.clear();

        stopForeground(true);
        NotificationCenter.cancelNotification(this, 1009);
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    private int pswErroCount = 0;

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // The stored pattern string is turned into cells and compared with the drawn cells.
        if (pattern.equals(LockPatternView.stringToPattern(lockPattenString))) {
            lock_pattern.clearPattern();
            lock_pattern.enableInput();

            hideView();

        } else {
            pswErroCount++;
            // The default limit is 2, and the count resets on reaching it. With 2, the camera
            // fires on the 2nd, 4th and 6th wrong try, and only while is_open_camara is on.
            int canInputPsCount = AppLockConfigUtils.getInt(mContext, "input_psw_erro_count", 2);
            if (pswErroCount == canInputPsCount) {
                pswErroCount = 0;
                if (AppLockConfigUtils.getBoolean(mContext, "is_open_camara")) {
                    CameraUtils.cameraPhoto(mContext);
                }
            }

            lock_pattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            tv_progress_setuptips_img.setTextColor(mContext.getResources().getColor(R.color.applock_erro_pw_tips_color));
            // The wrong pattern stays visible for 500 ms before it is cleared and input is
            // accepted again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lock_pattern.clearPattern();
                    lock_pattern.enableInput();
                }
            }, 500);

        }
    }

    /**
     * Joins the four cells in order. Empty cells add nothing, so fewer digits give a shorter
     * string.
     */
    private String getCurrentPs() {
        String ps1 = iv_number1.getText().toString().trim();
        String ps2 = iv_number2.getText().toString().trim();
        String ps3 = iv_number3.getText().toString().trim();
        String ps4 = iv_number4.getText().toString().trim();
        return ps1 + ps2 + ps3 + ps4;
    }

    private void resetPs() {
        if (iv_number1 != null && iv_number2 != null && iv_number3 != null && iv_number4 != null) {
            iv_number1.setText("");
            iv_number2.setText("");
            iv_number3.setText("");
            iv_number4.setText("");
            iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);

        }
        currentNumber = 1;
    }

    /**
     * Only the value 1 is ever assigned in this class, and a full entry is checked only when it is
     * 1.
     */
    private int currentSetup = 1;

    private int currentNumber = 1;//1,2,3,4

    /**
     * Positions below 9 enter the digits 1 to 9 and position 10 enters 0. Position 11 deletes,
     * and position 9 does nothing.
     */
    @Override
    public void onItemClickCallBack(int position) {
        // Taps are ignored while the shake runs, so the red cells cannot be overwritten before
        // inputErroHandler clears them.
        if (translationX != null && translationX.isRunning())
            return;
        if (position >= 9 && position != 10) {

        } else {
            // Examples: position 0 gives 1, position 8 gives 9 and position 10 gives 0.
            String num = String.valueOf(position == 10 ? 0 : position + 1);
            if (currentNumber == 1) {
                iv_number1.setText(num);
                iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                currentNumber = 2;
            } else if (currentNumber == 2) {
                iv_number2.setText(num);
                currentNumber = 3;
                iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
            } else if (currentNumber == 3) {
                currentNumber = 4;
                iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                iv_number3.setText(num);
            } else if (currentNumber == 4) {
                currentNumber = 1;
                iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                iv_number4.setText(num);
                if (currentSetup == 1) {
                    // The entry is taken now, before a quicker tap can refill the first cell.
                    final String currentPs = getCurrentPs();
                    // Because of the 100 ms delay, the fourth cell appears filled before the
                    // overlay closes or the shake starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Compared with the number key as stored at the moment of the check.
                            if (currentPs.equals(AppLockConfigUtils.getString(mContext, "lock_key_number"))) {
                                hideView();
                                currentSetup = 1;
                                resetPs();

                            } else {
                                inputErroAnimation();
                            }

                        }
                    }, 100);
                }
            }
        }
        // Delete steps currentNumber back by one and clears the cell before it: at 4 it clears
        // cell 3, and at 2 it clears cell 1. At 1 nothing happens, including right after a fourth
        // digit, because currentNumber has already wrapped to 1.
        if (position >= 9 && position != 10) {
            if (position == 11) {
                if (currentNumber == 5) {
                    currentNumber = 4;
                    iv_number4.setText("");
                    iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
                } else if (currentNumber == 4) {
                    iv_number3.setText("");
                    currentNumber = 3;
                    iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
                } else if (currentNumber == 3) {
                    currentNumber = 2;
                    iv_number2.setText("");
                    iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
                } else if (currentNumber == 2) {
                    currentNumber = 1;
                    iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
                    iv_number1.setText("");
                }
            }
        }
    }

    /**
     * Counts a wrong number entry the same way as the pattern path, may take a photo, and clears
     * the cells for a new try.
     */
    private void inputErroHandler() {
        pswErroCount++;
        int canInputPsCount = AppLockConfigUtils.getInt(mContext, "input_psw_erro_count", 2);
        if (pswErroCount == canInputPsCount) {
            pswErroCount = 0;
            if (AppLockConfigUtils.getBoolean(mContext, "is_open_camara")) {
                CameraUtils.cameraPhoto(mContext);
            }
        }

        currentSetup = 1;
        resetPs();
    }

    private void inputErroAnimation() {
        // Without the digit row there is nothing to shake, so the failure is handled at once.
        if (ll_input_show_numer == null) {
            inputErroHandler();
            return;
        }
        iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);

        if (translationX != null) {
            translationX.cancel();
        }
        // Moves the row through -5, 10 and -10 px. Each run lasts 80 ms, and a repeat count of 2
        // gives three runs, back and forth, about 240 ms in all.
        translationX = ObjectAnimator.ofFloat(
                ll_input_show_numer,
                "translationX",
                new float[]{-5f, 10f, -10f});
        translationX.setDuration(80);
        translationX.setRepeatCount(2);
        translationX.setRepeatMode(ObjectAnimator.REVERSE);
        translationX.start();
        translationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The failure is counted and the cells reset only after the shake has finished.
                inputErroHandler();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private ObjectAnimator translationX;

    /**
     * Screen off stops the poll, and screen on starts it again at once.
     */
    class ScreenOnOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DLog.d(TAG, "action: " + action);
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                mHandler.removeMessages(0);
                scrrenIsOff = true;
            } else {
                scrrenIsOff = false;
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
            }
            // With screen_locked on, which is the default, every screen off or on forgets the last
            // package and all in-memory show times. The app in front when the screen returns is
            // then locked again, ignoring the grace period.
            if (AppLockConfigUtils.getBoolean(mContext, "screen_locked", true)) {
                lastPackage = "";
                lockTimeMap.clear();
            }
        }
    }
}
