/*
 * Receives taps from the app's notifications and dispatches on the "id" extra. For the resident
 * notification, the "fuction" extra picks junk clean, memory boost, CPU cooler or flashlight. For
 * the high-CPU notification, it records the tap time and opens the CPU cooler. The feature screens
 * are started with the new-task flag and this activity finishes right after. The flashlight is
 * toggled by broadcast when the application flag says it is open; otherwise the flashlight screen
 * is started. In both flashlight cases the status bar panel is then collapsed.
 */
package com.fenbebex.boost.clean.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.fenbebex.boost.clean.application.MyApplication;
import com.fenbebex.boost.clean.notification.model.NotificationCenter;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.ResidenNotifyUtil;

import java.lang.reflect.Method;

public class ResidentNotificationOnClick extends Activity {
    int id = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1,-1);

        // A missing "id" extra reads as 0.
        id = getIntent().getIntExtra("id",0);
        if (id == NotificationCenter.notify_id_resident_notify){
            // The extra key is spelled "fuction", so senders must put the function name under that
            // exact key.
            String function = getIntent().getStringExtra("fuction");
            if (function.equals("clean")){
                Intent intent = new Intent(ResidentNotificationOnClick.this,JunkCleanActivity.class);
                // FLAG_ACTIVITY_NEW_TASK launches the target in its own task rather than stacking
                // it on this short-lived activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_notify",true);
                startActivity(intent);
                finish();
            } else if (function.equals("boost")){
                Intent intent = new Intent(ResidentNotificationOnClick.this,MemoryBoostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_notify",true);
                startActivity(intent);
                finish();
            }else if (function.equals("cooler")){
                Intent intent = new Intent(ResidentNotificationOnClick.this, CpuCoolerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_notify", true);
                startActivity(intent);
                finish();
            } else if (function.equals("flashlight")){
                // The current light state is read first so that the broadcast can ask for the
                // opposite state: on becomes false, off becomes true.
                boolean isOn = ResidenNotifyUtil.getFlashLightState(ResidentNotificationOnClick.this);
                // When the application's isOpenFlight flag is set, the toggle is sent as the
                // "com.refresh.lightstate" broadcast. Otherwise FlashLightActivity is opened and
                // asked to switch the light on.
                if (MyApplication.getInstance().isOpenFlight){
                    Intent light = new Intent("com.refresh.lightstate");
                    if (isOn){
                        light.putExtra("state",false);
                        sendBroadcast(light);
                        finish();
                    }else {
                        light.putExtra("state",true);
                        sendBroadcast(light);
                        finish();
                    }

                    // Collapsing comes after finish(), so the notification shade closes once the
                    // toggle has been sent.
                    ResidentNotificationOnClick.closeStatusBar(this);
                }else{
                    Intent intent = new Intent(ResidentNotificationOnClick.this,FlashLightActivity.class);
                    intent.putExtra("state",true);
                    startActivity(intent);
                    finish();
                    ResidentNotificationOnClick.closeStatusBar(this);
                }
            }
        } else if (id == NotificationCenter.notify_id_cpu_high) {
            // The tap time is saved under "last_show_cpu_high_notification" before the cooler
            // opens.
            ConfigUtils.setLong(this, "last_show_cpu_high_notification", System.currentTimeMillis());

            Intent intent = new Intent(ResidentNotificationOnClick.this, CpuCoolerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_notify", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Collapses the notification shade by calling a hidden method on the "statusbar" service
     * through reflection. API 16 and lower use "collapse", later versions "collapsePanels". Any
     * Exception raised, including a missing method or a null service, is caught and printed, so
     * callers see no exception.
     */
    public static void closeStatusBar(Context context){
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {// for jellybean
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
