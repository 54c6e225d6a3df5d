/*
 * Builds and posts the app's own notifications through a single channel. getNotificationManager
 * returns the system manager and, on API 26 and above, first registers that channel.
 * getNotificationBuilder targets the same channel id, so on those versions the manager must have
 * been fetched before a built notification is posted. showNotify and cancelNotification post or
 * remove notifications by integer id, and the public constants supply those ids.
 */
package com.fenbebex.boost.clean.notification.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fenbebex.boost.clean.R;

/**
 * 通知工具类，用来管理所有的通知机制
 */

public class NotificationCenter {
    //常驻通知
    public static final int notify_id_resident_notify = 1001;
    //清理盒子通知
    public static final int notify_id_notify_clean_box = 1002 ;
    //CPU过高通知
    public static final int notify_id_cpu_high = 4001 ;



    //基准点通知
    public static final int notify_boost = 10001;
    /**
     * Each of these constants is also a key accepted by showNotify, and the notification is posted
     * under that same value as its id.
     */
    public static final int notify_clean = 10002;





    /**
     * The channel id and the name share one string. The id passed to the builder on API 26 and
     * above must equal the id of the channel created below.
     */
    private static final String PUSH_CHANNEL_ID = "清理大师通知";
    private static final String PUSH_CHANNEL_NAME = "清理大师通知";

    /**
     * 获取通知管理者
     *
     * @param context
     * @return
     */
    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //8.0以上创建通知通道
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is built on every call. Registering an id that already exists does not
            // replace the channel's settings, so the silent, no-vibration, lights-on setup only
            // takes effect the first time.
            NotificationChannel mChannel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableVibration(false);
            mChannel.enableLights(true);
            mChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        return mNotificationManager;
    }

    /**
     * 获取通知构建者
     *
     * @param context
     * @return
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context) {
        NotificationCompat.Builder mNotificationBuilder;
        // From API 26 the builder must name a channel. It does not create one, so callers post
        // through getNotificationManager, which creates it.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationBuilder = new NotificationCompat.Builder(context,PUSH_CHANNEL_ID);
        } else {
            mNotificationBuilder = new NotificationCompat.Builder(context);
        }
        return mNotificationBuilder;
    }

    /**
     * 消除一条通知
     * @param context
     * @param notifyId
     */
  public static void cancelNotification(Context context, int notifyId){
      // Going through getNotificationManager also ensures the channel exists before the cancel.
      NotificationManager mNotificationManager = getNotificationManager(context);
      mNotificationManager.cancel(notifyId);
  }
    /**
     * 显示一个通知
     * @param context
     * @param notification
     * @param key
     */
    public static boolean showNotify(Context context, Notification notification , int key) {
        // Only the five known ids are posted. For example, key 1002 posts under id 1002 and
        // returns true, while any other key such as 5 posts nothing and returns false.
        switch (key){
            case notify_clean :
                getNotificationManager(context).notify(notify_clean, notification);
                return true;
             case notify_boost :
                getNotificationManager(context).notify(notify_boost, notification);
                return true;
            case notify_id_notify_clean_box:
                getNotificationManager(context).notify(notify_id_notify_clean_box, notification);
                return true;
            case notify_id_resident_notify:
                getNotificationManager(context).notify(notify_id_resident_notify, notification);
                return true;
            case notify_id_cpu_high:
                getNotificationManager(context).notify(notify_id_cpu_high, notification);
                return true;

        }
        return false ;
    }

  public static Notification getForeroundNotify(Context context){
      // The manager is not used directly here. Fetching it creates the channel on API 26 and above
      // before the builder refers to its id.
      NotificationManager notificationManager = getNotificationManager(context);
      NotificationCompat.Builder builder = getNotificationBuilder(context);
      // a foreground service's notification needs a small icon; the title and text say what runs
      builder.setSmallIcon(R.drawable.ic_launcher)
              .setContentTitle(context.getString(R.string.app_name))
              .setContentText(context.getString(R.string.notify_foreground_text));
      return builder.build();
  }



}
