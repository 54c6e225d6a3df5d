/*
 * Turns the camera flash on or off as a torch through the legacy Camera API. onCreate registers a
 * receiver for the "com.refresh.lightstate" broadcast and opens the camera once the CAMERA
 * permission is held; onStart then applies the "state" extra of the intent. Later taps on the
 * switch toggle from the state kept by ResidenNotifyUtil, and the broadcast can switch on or
 * switch off, closing the screen on off. Each successful switch records the state in
 * ResidenNotifyUtil and starts ResidentNotifyService. onDestroy releases the camera and texture,
 * records the light as off and clears the application's isOpenFlight flag.
 */
package com.fenbebex.boost.clean.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.application.MyApplication;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.permissions.PermissionsManager;
import com.fenbebex.boost.clean.permissions.PermissionsResultAction;
import com.fenbebex.boost.clean.service.ResidentNotifyService;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.ResidenNotifyUtil;

import java.util.List;

public class FlashLightActivity extends BaseFragmentActivity implements View.OnClickListener {


    /**
     * Null until opened; turnOffYourFlashLight releases it and sets it back to null, so the next
     * switch-on opens it again.
     */
    Camera camera = null;
    private Camera.Parameters parameters;
    private SurfaceTexture surfaceTexture;
    ImageView iv_flashlight_open;
    RelativeLayout rl_flashlight_bg;

    /**
     * Last state requested by the intent or the broadcast; taps on the switch go by
     * ResidenNotifyUtil's stored state instead.
     */
    boolean state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light);


        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.refresh.lightstate");
        registerReceiver(broadcastReceiver, intentFilter);


        String[] permissions = new String[]{ Manifest.permission.CAMERA
        };

        // The loop stops at the first permission not granted; with only CAMERA listed this is a
        // single check.
        boolean hasPermission = true;
        //检测权限
        for (String permission : permissions) {
            int check = ContextCompat.checkSelfPermission(this, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                break;
            }
        }

        //权限申请
        if (!hasPermission) {
            // The callback runs once PermissionsManager is notified from
            // onRequestPermissionsResult below.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(FlashLightActivity.this, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    try {
                        camera = Camera.open();
                        parameters = camera.getParameters();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set even if opening the camera threw, because the catch above only logs.
                    MyApplication.getInstance().isOpenFlight = true;
                }

                // On denial the camera stays null, and a later switch-on tries to open it itself.
                @Override
                public void onDenied(String permission) {
                }
            });


        } else {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyApplication.getInstance().isOpenFlight = true;

        }


    }


    @Override
    public void initViewAndEvent() {
        iv_flashlight_open = (ImageView) findViewById(R.id.iv_flashlight_open);

        iv_flashlight_open.setOnClickListener(this);
        rl_flashlight_bg = (RelativeLayout) findViewById(R.id.rl_flashlight_bg);

    }


    /**
     * Opens the camera if it is not open, picks a flash mode, starts a preview so the flash fires,
     * then updates the UI and the notification state on the UI thread.
     */
    private void turnOnYourFlashLight() {


        try {
            if(camera==null){
                camera = Camera.open();
                parameters = camera.getParameters();
            }


            List<String> supportedFlashModes = parameters.getSupportedFlashModes();

            // With no supported-mode list torch is set anyway; otherwise torch is preferred, then
            // on, and if neither is listed the mode is left as it was.
            if (supportedFlashModes == null || supportedFlashModes.size() <= 0) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
            }

            camera.setParameters(parameters);

            // startPreview needs a preview target; one offscreen SurfaceTexture, released in
            // onDestroy, supplies it on every switch-on without any visible view.
            if (surfaceTexture == null) surfaceTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(surfaceTexture);

            camera.startPreview();

            // Posted to the UI thread because the method is also called from the broadcast
            // receiver.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.ic_flashlight_swith_on);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.ic_flashlight_open);
                    ResidenNotifyUtil.swichFlashLight(FlashLightActivity.this, true);

                    // From Android O on, a service started from here must be started as a
                    // foreground service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(mContext, ResidentNotifyService.class));
                    } else {
                        startService(new Intent(mContext, ResidentNotifyService.class));
                    }
                }
            });

        } catch (Exception e) {
            // Any failure, including the camera failing to open, leaves the switch showing off.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.ic_flashlight_swith_off);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.ic_flashlight_normal);
                }
            });

        }

    }


    /**
     * Stops the preview and releases the camera so other apps can use it; with no camera open only
     * the UI and the stored state change.
     */
    private void turnOffYourFlashLight() {

        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.ic_flashlight_swith_off);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.ic_flashlight_normal);
                    ResidenNotifyUtil.swichFlashLight(FlashLightActivity.this, false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(mContext, ResidentNotifyService.class));
                    } else {
                        startService(new Intent(mContext, ResidentNotifyService.class));
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // If releasing failed, the switch goes back to showing on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.ic_flashlight_swith_on);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.ic_flashlight_open);
                }
            });

        }
    }


    /**
     * Runs on every start, so coming back to this screen applies the intent's state again; a
     * missing extra means off.
     */
    @Override
    protected void onStart() {
        super.onStart();


        state = getIntent().getBooleanExtra("state", false);
        if (state) {
            turnOnYourFlashLight();
        } else {
            turnOffYourFlashLight();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Cleans up whatever is still held and reports the light as off, however the activity ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceTexture != null) surfaceTexture.release();
        // The service is started again after recording off, as with each switch.
        ResidenNotifyUtil.swichFlashLight(FlashLightActivity.this, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(mContext, ResidentNotifyService.class));
        } else {
            startService(new Intent(mContext, ResidentNotifyService.class));
        }
        MyApplication.getInstance().isOpenFlight = false;

    }


    /**
     * Uses the state stored by ResidenNotifyUtil, which the switch methods also update.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_flashlight_open) {

            DLog.e("************", ResidenNotifyUtil.getFlashLightState(this) + "****************");
            if (ResidenNotifyUtil.getFlashLightState(this)) {
                turnOffYourFlashLight();
            } else {
                turnOnYourFlashLight();
            }


        }
    }

    /**
     * Forwarding the results lets PermissionsManager call onGranted or onDenied for the request
     * made in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        DLog.d(TAG, "onRequestPermissionsResult");

        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Applies the broadcast's "state" extra, where a missing extra means off; switching off also
     * closes the screen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            state = intent.getBooleanExtra("state", false);
            if (state) {
                turnOnYourFlashLight();
            } else {
                turnOffYourFlashLight();
                finish();
            }
        }
    };
}
