/*
 * Lists notifications that the listener service saved to a database, or plays a guide animation
 * when notification access is off or quiet mode is disabled. GetNotifyThread loads the rows off
 * the main thread, formats each time, links each row to a live StatusBarNotification, and fills in
 * the app icon and label; it then posts message 1 to mHandler, which shows either the list or the
 * empty view. Swiping or tapping a row deletes it from the database, sends the
 * "CLEAN_REMOVE_NOTIFY_lite" broadcast and refreshes the list; clean-all wipes everything. Both
 * clearing paths open NotificationCleanCompleteActivity and reset from_notify before finish(), so
 * onDestroy here does not also start SplashActivity.
 */
package com.fenbebex.boost.clean.notification.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.SplashActivity;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.notification.adapter.NotificationsAdapter;
import com.fenbebex.boost.clean.notification.dao.DBNotificationUtils;
import com.fenbebex.boost.clean.notification.model.NotificationChild;
import com.fenbebex.boost.clean.notification.service.QuietNotificationListener;
import com.fenbebex.boost.clean.notification.utils.NotificaitonCleanUtils;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.DateUtils;
import com.fenbebex.boost.clean.view.SlideCutListView;

import java.util.ArrayList;

public class NotificationCleanActivity extends BaseFragmentActivity implements View.OnClickListener, SlideCutListView.RemoveListener, AdapterView.OnItemClickListener {
    private ScrollView scrollView;
    private RelativeLayout rv_clean_notifications;
    private RelativeLayout ntf_guide_collect;
    private ImageView ntf_guide1, ntf_guide2, ntf_guide3;
    private TextView tipContent, tipContent1;
    private View dian_Blue, dian_Red, dian_Green;
    private ObjectAnimator dian_Blue_Animator, dian_Red_Animator, dian_Green_Animator;
    private AnimatorSet scaleanimSet;
    private ObjectAnimator animator3;
    private Button clean_now;

    private RelativeLayout rl_empty, rl_notifications;
    private SlideCutListView lv_notifications;
    private NotificationsAdapter notificationsAdapter;
    private ArrayList<NotificationChild> notificationInfos;
    private TextView btn_all_clean;
    private int count;

    /**
     * Counts only swipe removals; it becomes the completion count when a swipe empties the list.
     * Taps are not counted: with three rows, one tap then two swipes reports 2.
     */
    private int removeNotificationCount = 0;

    private TextView ic_notification_setting;

    /**
     * Set when clean_now sends the user to the system notification-access screen; onResume reads
     * it once and clears it, so the reload runs only on return from that trip.
     */
    private boolean checkOpen;

    private boolean from_notify;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views that the worker
     * thread cannot. Message 1 picks the list or the empty view from the current size of
     * notificationInfos.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (notificationInfos.size() > 0) {
                    rl_notifications.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                    rv_clean_notifications.setVisibility(View.VISIBLE);
                    // A new adapter is built on each pass because GetNotifyThread replaces
                    // notificationInfos with a new list object, which an older adapter would not
                    // see.
                    notificationsAdapter = new NotificationsAdapter(NotificationCleanActivity.this, notificationInfos);
                    lv_notifications.setAdapter(notificationsAdapter);
                } else {
                    rl_notifications.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                    rv_clean_notifications.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Reads the database and the package manager on a worker thread; it must finish filling every
     * row before it posts message 1.
     */
    class GetNotifyThread extends Thread {

        @Override
        public void run() {
            super.run();
            // A setting of "24" selects 24-hour formatting; "12" or an unset (null) value falls
            // through to the 12-hour formatter.
            boolean is24HourFormat = "24".equals(Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24));
            notificationInfos = DBNotificationUtils
                    .getInstance().getNotificationInfos(NotificationCleanActivity.this);
            for (int i = 0; i < notificationInfos.size(); i++) {
                NotificationChild notificationInfo = notificationInfos.get(i);
                if (is24HourFormat) {
                    notificationInfo.date = DateUtils.parseHourMinute24(notificationInfo.time);
                } else {
                    notificationInfo.date = DateUtils.parseHourMinute12(notificationInfo.time);
                }
                // A live notification matches only on the same package and the exact post time in
                // milliseconds, and the first match wins. Rows with no match keep a null
                // statusBarNotification, so a tap falls back to the app's launch intent and a
                // swipe skips the listener-list removal.
                for (int j = 0; j < QuietNotificationListener.mStatusBarNotifications.size(); j++) {
                    StatusBarNotification statusBarNotification = QuietNotificationListener.mStatusBarNotifications.get(j);
                    if (notificationInfo.packageName.equals(statusBarNotification.getPackageName())) {
                        if (notificationInfo.time == statusBarNotification.getPostTime()) {
                            notificationInfo.statusBarNotification = statusBarNotification;
                            break;
                        }
                    }
                }
                String pkg = notificationInfo.packageName;
                // If the package is gone (NameNotFoundException), the icon and title keep whatever
                // the database row already held.
                try {
                    ApplicationInfo applicationInfo = getPackageManager()
                            .getApplicationInfo(pkg, 0);
                    notificationInfo.icon = applicationInfo.loadIcon(getPackageManager());
                    notificationInfo.title = applicationInfo.loadLabel(getPackageManager()).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean2);
        BannerUtils.setTitle(this, R.string.tools_notify_clean);
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        // There are three outcomes: access on and quiet on loads the list; access on and quiet
        // off, or access off, shows the guide animation with the list views hidden. Quiet mode
        // defaults to true when the key was never stored.
        if (NotificaitonCleanUtils.isEnabled(this)) {
            boolean quiet = ConfigUtils.getBoolean(this, "quiet_notification_on", true);
            if (quiet) {
                scrollView.setVisibility(View.GONE);
                ic_notification_setting.setVisibility(View.VISIBLE);
                new GetNotifyThread().start();
            } else {
                scrollView.setVisibility(View.VISIBLE);
                rl_notifications.setVisibility(View.GONE);
                rl_empty.setVisibility(View.GONE);
                ic_notification_setting.setVisibility(View.GONE);
                startAnimator();
            }
        } else {
            scrollView.setVisibility(View.VISIBLE);
            rl_notifications.setVisibility(View.GONE);
            rl_empty.setVisibility(View.GONE);
            ic_notification_setting.setVisibility(View.GONE);
            startAnimator();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the access check is repeated here. If access is still off, or quiet mode is off,
        // the guide screen from onCreate stays as it is.
        if (checkOpen) {
            checkOpen = false;
            if (NotificaitonCleanUtils.isEnabled(this)) {
                boolean quiet = ConfigUtils.getBoolean(this, "quiet_notification_on", true);
                if (quiet) {
                    scrollView.setVisibility(View.GONE);
                    ic_notification_setting.setVisibility(View.VISIBLE);
                    new GetNotifyThread().start();
                }
            }
        }
    }

    @Override
    public void initViewAndEvent() {
        ic_notification_setting = (TextView) findViewById(R.id.ic_notification_setting);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_notification_clean_setting);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ic_notification_setting.setCompoundDrawables(drawable, null, null, null);
        ic_notification_setting.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        ntf_guide_collect = (RelativeLayout) findViewById(R.id.ntf_guide_collect);
        ntf_guide1 = (ImageView) findViewById(R.id.ntf_guide1);
        ntf_guide2 = (ImageView) findViewById(R.id.ntf_guide2);
        ntf_guide3 = (ImageView) findViewById(R.id.ntf_guide3);
        tipContent = (TextView) findViewById(R.id.tipcontent);
        tipContent1 = (TextView) findViewById(R.id.tipcontent2);
        dian_Blue = findViewById(R.id.dian1);
        dian_Red = findViewById(R.id.dian2);
        dian_Green = findViewById(R.id.dian3);
        clean_now = (Button) findViewById(R.id.clean_now);
        clean_now.setOnClickListener(this);

        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        rl_notifications = (RelativeLayout) findViewById(R.id.rl_notifications);
        lv_notifications = (SlideCutListView) findViewById(R.id.lv_notifications);
        rv_clean_notifications = (RelativeLayout) findViewById(R.id.rv_clean_notifications);
        btn_all_clean = (TextView) findViewById(R.id.btn_all_clean);
        btn_all_clean.setOnClickListener(this);

        lv_notifications.setRemoveListener(this);
        lv_notifications.setOnItemClickListener(this);
    }

    /**
     * Runs a chained guide sequence. After a 500 ms delay, ntf_guide3 slides up, then ntf_guide2,
     * then ntf_guide1, each taking 200 ms. The blue, red and green dots then fade in for 500 ms
     * each, and each step sets the tip counter to 1, 2 and 3. Finally ntf_guide_collect pulses to
     * 1.5x and back over 500 ms. The whole sequence takes about 3.1 s.
     */
    public void startAnimator() {
        dian_Blue_Animator = ObjectAnimator.ofFloat(dian_Blue, "alpha", 0f, 1f);
        dian_Red_Animator = ObjectAnimator.ofFloat(dian_Red, "alpha", 0f, 1f);
        dian_Green_Animator = ObjectAnimator.ofFloat(dian_Green, "alpha", 0f, 1f);

        dian_Blue_Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dian_Blue.setVisibility(View.VISIBLE);
                tipContent.setText(Html.fromHtml("<font color='#f9492b'>1</font> 垃圾通知"));
                dian_Red_Animator.setDuration(500);
                dian_Red_Animator.start();
            }
        });
        dian_Red_Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dian_Red.setVisibility(View.VISIBLE);
                tipContent.setText(Html.fromHtml("<font color='#f9492b'>2</font> 垃圾通知"));
                dian_Green_Animator.setDuration(500);
                dian_Green_Animator.start();
            }
        });
        dian_Green_Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tipContent.setText(Html.fromHtml("<font color='#f9492b'>3</font> 垃圾通知"));
                dian_Green.setVisibility(View.VISIBLE);
                scaleanimSet.start();
            }
        });

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(ntf_guide_collect, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ntf_guide_collect, "scaleY", 1f, 1.5f, 1f);
        scaleanimSet = new AnimatorSet();
        scaleanimSet.play(animator1).with(animator2);
        scaleanimSet.setDuration(500);

        // Offsets are taken from the current translation, so each guide image moves up 90 px from
        // wherever it sits and is then hidden.
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(ntf_guide3, "translationY", ntf_guide3.getTranslationY(), ntf_guide3.getTranslationY() - 90);
        animator0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ntf_guide3.setVisibility(View.GONE);
            }
        });

        // Kept in a field because animator4's end listener starts it; the chain runs through
        // listeners rather than a single AnimatorSet.
        animator3 = ObjectAnimator.ofFloat(ntf_guide1, "translationY", ntf_guide1.getTranslationY(), ntf_guide1.getTranslationY() - 90);
        animator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ntf_guide1.setVisibility(View.GONE);
                tipContent1.setVisibility(View.GONE);
                tipContent.setVisibility(View.VISIBLE);
                dian_Blue_Animator.setDuration(500);
                dian_Blue_Animator.start();
            }
        });

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(ntf_guide2, "translationY", ntf_guide2.getTranslationY(), ntf_guide2.getTranslationY() - 90);
        animator4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ntf_guide2.setVisibility(View.GONE);
                animator3.setDuration(200);
                animator3.start();
            }
        });

        AnimatorSet animatorTop = new AnimatorSet();
        // ntf_guide3 moves first, then ntf_guide2. The set's 200 ms duration overrides both
        // children.
        animatorTop.play(animator4).after(animator0);
        animatorTop.setDuration(200);
        animatorTop.setStartDelay(500);
        animatorTop.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_now:
                // With access on and quiet off, this turns quiet mode on and moves to
                // OpenAppControlNotificationsActivity. With access and quiet both on, the click
                // does nothing. With access off, it opens the system setting and marks checkOpen
                // so that onResume rechecks.
                if (NotificaitonCleanUtils.isEnabled(this)) {
                    boolean quiet = ConfigUtils.getBoolean(NotificationCleanActivity.this, "quiet_notification_on", true);
                    if (!quiet) {
                        ConfigUtils.setBoolean(NotificationCleanActivity.this, "quiet_notification_on", true);
                        Intent intent = new Intent(NotificationCleanActivity.this, OpenAppControlNotificationsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    checkOpen = true;
                    NotificaitonCleanUtils.openNotificationSetting(NotificationCleanActivity.this);
                }
                break;
            case R.id.ic_notification_setting:
                Intent intentSetting = new Intent(NotificationCleanActivity.this, NotificationAppListActivity.class);
                startActivity(intentSetting);
                break;
            case R.id.btn_all_clean:
                // The size is read before the list is cleared below; afterwards it would be 0.
                int size = notificationInfos.size();
                DBNotificationUtils.getInstance().deleteAll(NotificationCleanActivity.this);
                QuietNotificationListener.mStatusBarNotifications.clear();
                // This broadcast has no packageName extra, unlike the single-row one in
                // onItemClick.
                sendBroadcast(new Intent("CLEAN_REMOVE_NOTIFY_lite"));
                notificationInfos.clear();
                notificationsAdapter.notifyDataSetChanged();
                btn_all_clean.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString("notificationcount", size + "");
                Intent intent = new Intent(NotificationCleanActivity.this,
                        NotificationCleanCompleteActivity.class);
                intent.putExtra("from_notify", from_notify);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                from_notify = false;
                NotificationCleanActivity.this.finish();
                break;
        }
    }

    /**
     * Both swipe directions remove the row in the same way.
     */
    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction,
                           final int position) {
        switch (direction) {
            case RIGHT:
                removeNotifications(position);
                break;
            case LEFT:
                removeNotifications(position);
                break;
        }
    }

    public void removeNotifications(int position) {
        removeNotificationCount++;
        // The row leaves the listener's shared list only when its notification has a
        // contentIntent; otherwise only the database row and the list entry are removed.
        if (notificationInfos.get(position).statusBarNotification != null) {
            Notification notification = notificationInfos.get(position).statusBarNotification.getNotification();
            if (notification != null && notification.contentIntent != null) {
                QuietNotificationListener.mStatusBarNotifications.remove(notificationInfos.get(position).statusBarNotification);
            }
        }
        // Every use of get(position) comes before remove(position). Removing first would shift
        // later rows into this index and delete the wrong record.
        DBNotificationUtils.getInstance().deleteNotificationInfo(NotificationCleanActivity.this, notificationInfos.get(position));
        sendBroadcast(new Intent("CLEAN_REMOVE_NOTIFY_lite"));
        notificationInfos.remove(position);
        notificationsAdapter.notifyDataSetChanged();
        // Removing the last row moves on to the completion screen. As with clean all, from_notify
        // is forwarded, so the completion screen handles the return to SplashActivity.
        if (notificationInfos.size() == 0) {
            btn_all_clean.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("notificationcount", removeNotificationCount + "");
            Intent intent = new Intent(NotificationCleanActivity.this,
                    NotificationCleanCompleteActivity.class);
            intent.putExtra("from_notify", from_notify);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            from_notify = false;
            NotificationCleanActivity.this.finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's own contentIntent is tried first. If it sends, the notification also leaves
        // the listener's list. If it is absent or was cancelled, the app's launcher activity is
        // started when one exists. In either case the row is then broadcast by package name,
        // deleted and dropped from the list.
        boolean start = false;
        if (notificationInfos.get(position).statusBarNotification != null) {
            Notification notification = notificationInfos.get(position).statusBarNotification.getNotification();
            if (notification != null && notification.contentIntent != null) {
                try {
                    notification.contentIntent.send();
                    start = true;
                    QuietNotificationListener.mStatusBarNotifications.remove(notificationInfos.get(position).statusBarNotification);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!start) {
            Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(notificationInfos.get(position).packageName);
            if (launchIntentForPackage != null) {
                startActivity(launchIntentForPackage);
            }
        }
        Intent intent = new Intent("CLEAN_REMOVE_NOTIFY_lite");
        intent.putExtra("packageName", notificationInfos.get(position).packageName);
        sendBroadcast(intent);
        DBNotificationUtils.getInstance().deleteNotificationInfo(NotificationCleanActivity.this, notificationInfos.get(position));
        notificationInfos.remove(position);
        notificationsAdapter.notifyDataSetChanged();
        // the last row gone: the empty view replaces the list and its clean-all bar
        if (notificationInfos.size() == 0) mHandler.sendEmptyMessage(1);
    }

    /**
     * When this screen was opened from a notification, leaving it starts SplashActivity; a
     * configuration change only recreates it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (from_notify && !isChangingConfigurations()) {
            startActivity(new Intent(mContext, SplashActivity.class));
        }
    }
}
