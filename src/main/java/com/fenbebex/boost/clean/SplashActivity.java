/*
 * Shows the splash screen: it checks five storage, location and phone-state permissions, may ask
 * for them behind a one-time tips dialog, then loads a splash ad into the container and moves to
 * HomeActivity when the ad ends, fails, is clicked or counts down. Every exit path sends message 1
 * to mHandler, so the home screen is opened from one place. startTime is set when the ad request
 * begins and is shared with the failure callback to enforce a minimum display time.
 */
package com.fenbebex.boost.clean;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.fenbebex.boost.clean.activity.HomeActivity;
import com.fenbebex.boost.clean.ads.SplashUtils;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.dialog.PermissionTipsDialog;
import com.fenbebex.boost.clean.permissions.PermissionsManager;
import com.fenbebex.boost.clean.permissions.PermissionsResultAction;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.DLog;

public class SplashActivity extends BaseFragmentActivity {

    /**
     * Ad host view, looked up in initViewAndEvent and handed to SplashUtils as the place the
     * splash ad is rendered.
     */
    private ViewGroup container;
    /**
     * Wall-clock time at which showAd started; onAdFailed measures elapsed time against it.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};
        boolean hasPermission = true;
        // One missing permission is enough to count as not granted, so the loop stops at the
        // first.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                break;
            }
        }
        if (!hasPermission){
            // The flag defaults to true, so the dialog appears until the user has tapped OK once.
            // After that, missing permissions are no longer requested here and the ad loads
            // straight away.
            if (ConfigUtils.getBoolean(mContext, "show_gran_permission_tips", true)){
                // 获取权限
                new PermissionTipsDialog(mContext, new PermissionTipsDialog.OnButtonClickListener() {
                    @Override
                    public void onOKClick() {
                        ConfigUtils.setBoolean(mContext, "show_gran_permission_tips", false);
                        grantPermissions();
                    }

                    @Override
                    public void onCloseClick() {
                        // Closing the tips dialog ends the activity without showing an ad or the
                        // home screen.
                        finish();
                    }
                }).show();
            } else {
                showAd();
            }
        } else {
            showAd();
        }
    }

    @Override
    public void initViewAndEvent() {
        container = (ViewGroup) findViewById(R.id.splash_container);
    }

    private void grantPermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};

        // Both result callbacks are empty, so moving on to the ad is driven by
        // onRequestPermissionsResult instead.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DLog.d(TAG, "onRequestPermissionsResult");
        // showAd runs whatever the grant results were, so a denial still leads to the splash ad
        // and then the home screen.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        showAd();
    }

    /**
     * 获取广告
     */
    private void showAd() {
        startTime = System.currentTimeMillis();
        loadSplashAd();
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {

        new SplashUtils().getView(mActivity, container, new SplashUtils.OnSplashListener() {

            @Override
            public void onAdDismissed() {
                DLog.d(TAG, "loadGDTSplash onADDismissed");
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onAdFailed() {
                DLog.d(TAG, "loadGDTSplash onNoAD: ");
                // Keeps the splash visible for at least 2500 ms. A failure after 1000 ms waits
                // 1500 ms more, while a failure after 3000 ms gives -500 and jumps at once.
                long remaining = 2500 - (System.currentTimeMillis() - startTime);
                if (remaining > 0)
                    mHandler.sendEmptyMessageDelayed(1, remaining);
                else
                    mHandler.sendEmptyMessage(1);

            }

            @Override
            public void onAdPresent() {
                DLog.d(TAG, "loadGDTSplash onADPresent");
            }

            @Override
            public void onAdClick() {
                DLog.d(TAG, "loadGDTSplash onADClicked");
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onADTick(long l) {
                DLog.d(TAG, "loadGDTSplash onADTick: " + l);
                // A tick of 0 means the countdown has run out, so it is handled like a dismissal.
                if (l == 0){
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onADExposure() {
                DLog.d(TAG, "loadGDTSplash onADExposure");
            }
        });
    }

    // 跳转到首页
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 opens HomeActivity, once; finish() keeps the splash out of the back stack.
            if (msg.what == 1 && !isFinishing()) {
                startActivity(new Intent(mContext, HomeActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        DLog.d(TAG, "-------onResume------");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DLog.d(TAG, "-------onPause------");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DLog.d(TAG, "-------onDestroy------");
    }

    //后退键不应该生效
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-press event is swallowed; repeated events from a held key still
        // reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }
}
