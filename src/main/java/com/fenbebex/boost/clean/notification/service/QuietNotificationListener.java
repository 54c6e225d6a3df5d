/*
 * Listens to other apps' notifications and either quiets them or refreshes a display list. When
 * the feature is on, the app is not whitelisted and the notification is clearable, its text is
 * extracted and sent in a broadcast restricted to this app. The inner receiver handles that
 * broadcast by storing the entry in the database, cancelling the original and redrawing an ongoing
 * summary notification. Otherwise the static mActiveNotifications list is rebuilt from the active
 * notifications. The receiver is registered in onCreate and unregistered in onDestroy, and
 * onListenerConnected builds the list and the summary once the system connects the listener.
 */
package com.fenbebex.boost.clean.notification.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.notification.activity.NotificationCleanActivity;
import com.fenbebex.boost.clean.notification.dao.DBNotificationUtils;
import com.fenbebex.boost.clean.notification.model.NotificationCenter;
import com.fenbebex.boost.clean.notification.model.NotificationChild;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.DrawableUtils;
import com.fenbebex.boost.clean.utils.PackageUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuietNotificationListener extends NotificationListenerService {
    public static final String TAG = "NotificationListener";
    /**
     * Static, so it is shared across the process and outlives a single service instance. It
     * collects notifications sent off for quieting, is cleared in onCreate, and loses a package's
     * entries on the delete-package broadcast.
     */
    public static ArrayList<StatusBarNotification> mStatusBarNotifications = new ArrayList<>();
    //通知中心展示使用
    public static  ArrayList<NotificationChild> mActiveNotifications = new ArrayList<>();

    private NotificationServiceReceiver mNotificationServiceReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        DLog.d(TAG, "onCreate");
        // The static list can survive a service restart in the same process, so it is emptied
        // here.
        mStatusBarNotifications.clear();
        //监听通知相关的广播
        mNotificationServiceReceiver = new NotificationServiceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLEAN_ADD_NOTIFICATION_TO_DB_lite");
        intentFilter.addAction("REMOVE_ACTIVE_NOTIFY_lite");
        intentFilter.addAction("CLEAN_DELETE_PACKAGE_AND_NOTIFY_lite");
        intentFilter.addAction("CLEAN_REMOVE_NOTIFY_lite");
        // With the not-exported flag, only broadcasts from this app reach the receiver, which
        // matches the setPackage calls on the intents this class sends.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mNotificationServiceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // below API 33: only senders holding the app's own signature permission reach it
            registerReceiver(mNotificationServiceReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        DLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Removes the summary posted by showNotify so it does not stay up once the listener is
        // gone. unregisterReceiver pairs with the registration in onCreate.
        NotificationCenter.cancelNotification(this, NotificationCenter.notify_id_notify_clean_box);
        unregisterReceiver(mNotificationServiceReceiver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // This value is used only for the log line. The gate below reads the same key with a
        // default of true, so a never-set key counts as on.
        boolean quiet = ConfigUtils.getBoolean(this, "quiet_notification_on");
        DLog.d(TAG, "onNotificationPosted " + !quiet);
        //通知没有开启直接返回
        boolean quietOpen = ConfigUtils.getBoolean(this, "quiet_notification_on", true);
        if (!quietOpen) {
            return;
        }
        //排除自己应用的通知
        String pkgName = sbn.getPackageName();
        // Skipping this app's own notifications keeps the summary posted by showNotify from being
        // quieted.
        if (pkgName.equals(getPackageName())) {
            return;
        }
        DLog.d(TAG, String.valueOf(!DBNotificationUtils.getInstance().isQuietWhiteApp(this, pkgName)));
        boolean shouldQuiet = true;

        // Whitelisted apps and non-clearable notifications are left in place and only trigger a
        // refresh of the active list.
        if (DBNotificationUtils.getInstance().isQuietWhiteApp(this, pkgName) || !sbn.isClearable()) {
            //属于白名单中的应用或者不可删除通知，本次不进行操作哦~
            shouldQuiet = false;
        }
        if (shouldQuiet) {
            // setPackage keeps the broadcast inside this app. NotificationServiceReceiver then
            // stores the notification and cancels it.
            Intent intent = new Intent("CLEAN_ADD_NOTIFICATION_TO_DB_lite");
            intent.setPackage(getPackageName());
            long time = sbn.getPostTime();
            //获取通知的标题
            String title = "";
            // tickerText is only a fallback title; a title found in the extras replaces it.
            if (sbn.getNotification().tickerText != null) {
                title = sbn.getNotification().tickerText.toString();
            }
            //获取通知文字内容
            String content = "";
            if (Build.VERSION.SDK_INT >= 19) {
                Bundle extras = sbn.getNotification().extras;
                // read as CharSequence: styled (Spanned) texts are not Strings; without a title the ticker stays
                if (extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    title = extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }
                if (extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    content = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
            }
            // isTitle records whether the custom view's first text became the title, which decides
            // which text fills content. Example: extras give title "Mail" and no text, and the
            // view gives ["Mail","x"]; isTitle stays false, so content becomes "Mail". With both
            // empty and ["Alice","Hi"], the result is title Alice, content Hi.
            boolean isTitle = false;
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                List<String> texts = getCustomTexts(sbn.getNotification());
                String customTitle = null;
                String customContent = null;
                if (texts != null && texts.size() > 0) {
                    customTitle = texts.get(0);
                    if (texts.size() > 1) {
                        customContent = texts.get(1);
                    }
                }
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(customTitle)) {
                    title = customTitle;
                    isTitle = true;
                }
                if (TextUtils.isEmpty(content)) {
                    if (isTitle) {
                        if (!TextUtils.isEmpty(customContent)) {
                            content = customContent;
                        }
                    } else {
                        if (!TextUtils.isEmpty(customTitle)) {
                            content = customTitle;
                        }
                    }
                }
            }

            // These extra names must match those read back in the receiver's add branch.
            intent.putExtra("package", pkgName);
            intent.putExtra("time", time);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("tag", sbn.getTag());
            intent.putExtra("id", sbn.getId());
            // Keys exist only from API 21. Below that an empty key is sent, and the receiver
            // cancels by package, tag and id instead.
            if (Build.VERSION.SDK_INT >= 21) {
                intent.putExtra("key", sbn.getKey());
            } else {
                intent.putExtra("key", "");
            }
            // The notification is cached before the broadcast, so it is present by the time the
            // receiver runs.
            mStatusBarNotifications.add(sbn);
            sendBroadcast(intent);
        } else {
            getActiveNotificationList();
        }
    }

    /**
     * Rebuilds mActiveNotifications from the system's current notifications, skipping this app's
     * own, entries with no text, and non-clearable ones from non-user apps. It then announces the
     * refresh through two broadcast actions. The try covers the whole loop, so a failure leaves
     * the list partly filled, but the broadcasts still go out.
     */
    private void getActiveNotificationList(){
        if (mActiveNotifications!= null) {
            mActiveNotifications.clear();
        }
        try {
            StatusBarNotification[] notifications = getActiveNotifications();
            if (notifications != null) {
                for (int i = 0; i < notifications.length; i++) {
                    StatusBarNotification sbn = notifications[i];
                    String pkgName = sbn.getPackageName();
                    //不检测自己
                    if (pkgName.equals(getPackageName())) {
                        continue;
                    }
                    //获取通知文本
                    String title = "";
                    if (sbn.getNotification().tickerText != null) {
                        title = sbn.getNotification().tickerText.toString();
                    }
                    String content = "";
                    if (Build.VERSION.SDK_INT >= 19) {
                        Bundle extras = sbn.getNotification().extras;
                        if (extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                            title = extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                        }
                        if (extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                            content = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                        }
                    }
                    boolean isTitle = false;
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                        List<String> texts = getCustomTexts(sbn.getNotification());
                        String customTitle = null;
                        String customContent = null;
                        if (texts != null && texts.size() > 0) {
                            customTitle = texts.get(0);
                            if (texts.size() > 1) {
                                customContent = texts.get(1);
                            }
                        }
                        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(customTitle)) {
                            title = customTitle;
                            isTitle = true;
                        }
                        if (TextUtils.isEmpty(content)) {
                            if (isTitle) {
                                if (!TextUtils.isEmpty(customContent)) {
                                    content = customContent;
                                }
                            } else {
                                if (!TextUtils.isEmpty(customTitle)) {
                                    content = customTitle;
                                }
                            }
                        }
                    }
                    // An entry survives if either text is present; only entries with both empty
                    // are dropped.
                    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                        continue;
                    }
                    // Clearable notifications are always kept. Non-clearable ones are kept only
                    // when the package is a user app.
                    boolean isClearable = sbn.isClearable();
                    //过滤系统应用
                    if (!isClearable) {
                        boolean isUserApp = PackageUtils.isUserApp(this, pkgName);
                        if (!isUserApp) {
                            continue;
                        }
                    }
                    NotificationChild notificationChild = new NotificationChild();
                    notificationChild.isClearable = isClearable;
                    notificationChild.time = sbn.getPostTime();
                    notificationChild.packageName = pkgName;
                    // If the package cannot be found, the icon stays null and the texts stay as
                    // extracted.
                    try {
                        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(pkgName, 0);
                        notificationChild.icon = applicationInfo.loadIcon(getPackageManager());
                        // With no content after all fallbacks, both fields become the app label.
                        // For example, title "Sync" with empty content shows the label twice.
                        if (TextUtils.isEmpty(content)) {
                            title = applicationInfo.loadLabel(getPackageManager()).toString();
                            content = title;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    notificationChild.title = title;
                    notificationChild.content = content;
                    notificationChild.tag = sbn.getTag();
                    notificationChild.id = sbn.getId();


                    // Entries for API 21 and above carry the system key, and older ones carry an
                    // empty string.
                    if (Build.VERSION.SDK_INT >= 21) {
                        notificationChild.key = sbn.getKey();
                    } else {
                        notificationChild.key = "";
                    }
                    notificationChild.statusBarNotification = sbn;
                    mActiveNotifications.add(notificationChild);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both actions are sent only after the list is complete, even after a caught failure.
        sendBroadcast(new Intent("ACTION_UPDATE_LOCKER_MESSAGE"));
        sendBroadcast(new Intent("ACTION_UPDATE_LOCKER_MESSAGE_COUNT"));

    }




    // 通过反射读取自定义通知视图中设置的文本
    private List<String> getCustomTexts(Notification notification) {
        // Reads the texts a custom content view sets, in the order the view applies them. Returns
        // null without a content view, and an empty or partial list if no text is found or the
        // reflection fails. Each private action object is written to a parcel and read back:
        // actions whose leading int is not 2 are skipped, and setText yields the CharSequence
        // while setTime yields the long formatted as a clock time. Callers treat index 0 as the
        // title and index 1 as the content.
        RemoteViews contentView = notification.contentView;
        if (contentView == null) {
            return null;
        }
        List<String> strings = new ArrayList<>();
        try {
            Field field = contentView.getClass().getDeclaredField("mActions");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(contentView);
            for (Parcelable action : actions) {
                // The finally block recycles the pooled parcel on every path, including each
                // continue.
                Parcel parcel = Parcel.obtain();
                try {
                    action.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    int type = parcel.readInt();
                    if (type != 2) {
                        continue;
                    }
                    parcel.readInt();//skip
                    String method = parcel.readString();
                    if (method == null) {
                        continue;
                    } else if (method.equals("setText")) {
                        parcel.readInt();
                        String text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString();
                        strings.add(text.trim());
                    } else if (method.equals("setTime")) {
                        parcel.readInt();
                        // The pattern uses the default locale, giving text such as "3:05 PM".
                        SimpleDateFormat format = new SimpleDateFormat("h:mm a");
                        String dateString = format.format(new Date(parcel.readLong()));
                        strings.add(dateString);
                    }
                } finally {
                    parcel.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * 通知被移除时回调，刷新活动通知列表
     *
     * Implement this method if you want to be notified when a notification was canceled.
     *
     * @param sbn  The notification that was canceled
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        DLog.d(TAG, "onNotificationRemoved");
        // Every removal rebuilds the list, including removals caused by this service's own cancel
        // calls.
        getActiveNotificationList();
    }

    @Override
    public void onListenerConnected() {
        DLog.d(TAG, "onListenerConnected");
        // Builds the list and the summary as soon as the system connects, before any new
        // notification is posted.
        getActiveNotificationList();
        showNotify();
        super.onListenerConnected();
    }

    @Override
    public IBinder onBind(Intent intent) {
        DLog.d(TAG, "onBind");
        return super.onBind(intent);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        DLog.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }




    /**
     * Shows the ongoing summary when the database holds quieted notifications, and cancels it when
     * the count is 0. Both the body and the edit icon open NotificationCleanActivity with
     * from_notify set. Request codes 0 and 1 keep them as separate PendingIntents, and
     * FLAG_UPDATE_CURRENT refreshes their extras on each rebuild.
     */
    private void showNotify() {
        int count = DBNotificationUtils.getInstance().getNotificationCount(this);
        if(count>0){

            Intent intent = new Intent(this, NotificationCleanActivity.class);
            intent.putExtra("from_notify", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews notifyView = new RemoteViews(getPackageName(), R.layout.notify_quiet_layout);
            NotificationCompat.Builder builder = NotificationCenter.getNotificationBuilder(this);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.ic_notify_shortcut_notification);
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setContent(notifyView);


            Intent intentEdit = new Intent(QuietNotificationListener.this, NotificationCleanActivity.class);
            intentEdit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentEdit.putExtra("from_notify", true);
            PendingIntent pendingIntentEdit = PendingIntent.getActivity(QuietNotificationListener.this, 1, intentEdit, PendingIntent.FLAG_UPDATE_CURRENT);
            notifyView.setOnClickPendingIntent(R.id.iv_edit, pendingIntentEdit);

            try {
                notifyView.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clears seven icon slots, relying on their ids following iv_app1 consecutively, so
            // icons from an earlier build do not linger.
            for (int i = 0; i < 7; i++) {
                notifyView.setImageViewBitmap(R.id.iv_app1 + i, null);
            }

            ArrayList<NotificationChild> notificationInfos = DBNotificationUtils.getInstance().getNotificationInfos(this);
            int notificationCount = DBNotificationUtils.getInstance().getNotificationCount(this);

            // Collects distinct packages while keeping the database order, so the first row of
            // each app decides its slot.
            ArrayList<String> notifiedPackages = new ArrayList<>();
            for (int i = 0; i < notificationInfos.size(); i++) {
                if (!notifiedPackages.contains(notificationInfos.get(i).packageName)) {
                    notifiedPackages.add(notificationInfos.get(i).packageName);
                }
            }
            // At most five icons are drawn. With 8 distinct packages, slots 0 to 4 are filled and
            // 5 and 6 stay empty; with 3 packages, only slots 0 to 2 are filled.
            if (notifiedPackages.size() > 5) {
                for (int i = 0; i < 5; i++) {
                    Drawable drawable = null;
                    try {
                        drawable = getPackageManager().getApplicationInfo(notifiedPackages.get(i), 0).loadIcon(getPackageManager());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (drawable != null) {
                        notifyView.setImageViewBitmap(R.id.iv_app1 + i, DrawableUtils.drawable2Bitmap(this,drawable));

                    }
                }
            } else {
                for (int i = 0; i < notifiedPackages.size(); i++) {
                    Drawable drawable = null;
                    try {
                        drawable = getPackageManager().getApplicationInfo(notifiedPackages.get(i), 0).loadIcon(getPackageManager());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (drawable != null) {
                        notifyView.setImageViewBitmap(R.id.iv_app1 + i, DrawableUtils.drawable2Bitmap(this, drawable));
                    }
                }
            }
            notifyView.setTextViewText(R.id.notification_count, notificationCount + "");
            // Posts under notify_id_notify_clean_box, the id that onDestroy and the else branch
            // cancel.
            NotificationCenter.showNotify(this, builder.build() ,NotificationCenter.notify_id_notify_clean_box);
        }else{
           NotificationCenter.cancelNotification(this , NotificationCenter.notify_id_notify_clean_box);
        }
    }


    // 实时更新通知列表
    private class NotificationServiceReceiver extends BroadcastReceiver {
        /**
         * Handles the four actions registered in onCreate on this service's behalf. An action
         * matches at most one branch in each of the two if chains.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            //删除一个App的静音通知
            if ("CLEAN_DELETE_PACKAGE_AND_NOTIFY_lite".equals(intent.getAction())) {
                // This action reads the extra "packageName", unlike the other actions, which use
                // "package".
                String pkg = intent.getStringExtra("packageName");
                DBNotificationUtils.getInstance().deleteNotificationInfo(context, pkg);

                for (int i = 0; i < mStatusBarNotifications.size(); i++) {
                    StatusBarNotification statusBarNotification = mStatusBarNotifications.get(i);
                    String key = statusBarNotification.getPackageName();
                    if (key.equals(pkg)) {
                        // Stepping i back after a removal re-checks the element that shifted into
                        // slot i. Example: removing B from [A,B,B] removes index 1, then checks
                        // the second B now at index 1.
                        mStatusBarNotifications.remove(i--);
                    }
                }
                showNotify();
            } else if ("CLEAN_REMOVE_NOTIFY_lite".equals(intent.getAction())) {
                showNotify();
            }

            if ("REMOVE_ACTIVE_NOTIFY_lite".equals(intent.getAction())) {
                String pkg = intent.getStringExtra("package");
                String tag = intent.getStringExtra("tag");
                int id = intent.getIntExtra("id", 0);
                String key = intent.getStringExtra("key");

                // Below API 21 the cancel uses package, tag and id; above it, the key. A missing
                // id extra defaults to 0.
                if (Build.VERSION.SDK_INT < 21) {
                    cancelNotification(pkg, tag, id);
                } else {
                    cancelNotification(key);
                }
            } else if ("CLEAN_ADD_NOTIFICATION_TO_DB_lite".equals(intent.getAction())) {
                String pkg = intent.getStringExtra("package");
                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("content");
                long time = intent.getLongExtra("time", 0);
                String tag = intent.getStringExtra("tag");
                int id = intent.getIntExtra("id", 0);
                String key = intent.getStringExtra("key");
                // Rebuilds the entry from the extras set in onNotificationPosted. No icon or
                // clearable flag is carried across.
                NotificationChild child = new NotificationChild();
                child.packageName = pkg;
                child.title = title;
                child.content = content;
                child.time = time;
                child.tag = tag;
                child.id = id;
                child.key = key;
                DBNotificationUtils.getInstance().addNotificationInfo(context, child);
                // The cancel sits in its own try, so a failure there does not undo the database
                // insert or stop the summary refresh.
                try {
                    if (Build.VERSION.SDK_INT < 21) {
                        cancelNotification(pkg, tag, id);
                    } else {
                        cancelNotification(key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Raises the "newnotification" flag before the summary is redrawn with the new
                // count.
                ConfigUtils.setBoolean(getApplicationContext(), "newnotification", true);
                showNotify();
            }
        }
    }

}
