package com.fenbebex.boost.clean.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.notification.model.NotificationCenter;
import com.fenbebex.boost.clean.utils.GlobleUtils;
import com.fenbebex.boost.clean.utils.ResidenNotifyUtil;

/**
 * Keeps the resident notification (id 1001) with its clean, boost, cooler and flashlight buttons.
 * Every start rebuilds it, so the flashlight icon follows the stored torch state. With the
 * settings switch off it removes the notification and stops.
 */
public class ResidentNotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Callers use startForegroundService from O on, which requires startForeground on every
        // start, also when the notification is switched off.
        startForeground(NotificationCenter.notify_id_resident_notify, buildNotification());
        if (!GlobleUtils.isNotificationDisplay(this)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    private Notification buildNotification() {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_resident_layout);
        views.setOnClickPendingIntent(R.id.ll_notify_clean, buttonIntent("clean", 1));
        views.setOnClickPendingIntent(R.id.ll_notify_boost, buttonIntent("boost", 2));
        views.setOnClickPendingIntent(R.id.ll_notify_cooler, buttonIntent("cooler", 3));
        views.setOnClickPendingIntent(R.id.ll_notify_flashlight, buttonIntent("flashlight", 4));
        views.setImageViewResource(R.id.iv_notify_flashlight, ResidenNotifyUtil.getFlashLightState(this)
                ? R.drawable.ic_notify_flashlight_on : R.drawable.ic_notify_flashlight_off);

        // Creates the channel the builder posts to.
        NotificationCenter.getNotificationManager(this);
        return NotificationCenter.getNotificationBuilder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContent(views)
                .setOngoing(true)
                .build();
    }

    /**
     * A tap opens ResidentNotificationOnClick with the notification's id and the button's
     * "fuction". Each button has its own request code, or the four PendingIntents would be one.
     */
    private PendingIntent buttonIntent(String fuction, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(this, "com.fenbebex.boost.clean.activity.ResidentNotificationOnClick");
        intent.putExtra("id", NotificationCenter.notify_id_resident_notify);
        intent.putExtra("fuction", fuction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
