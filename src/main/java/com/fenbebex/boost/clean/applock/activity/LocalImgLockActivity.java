/*
 * Shows a full-screen pattern unlock screen over a blurred, enlarged copy of this app's own icon.
 * The screen finishes with result 6000 when a drawn pattern turns into the same string as the one
 * stored under "lock_key". onCreate builds the top-right "lost password" menu and the background.
 * initViewAndEvent wires the LockPatternView to this activity. onResume puts the screen back to
 * STEP_1 through updateView, which clears the held pattern so the next one is checked. A too-short
 * or wrong pattern is shown in Wrong mode for 500 ms and then reset, and repeated wrong entries
 * can start the camera into fl_camera.
 */
package com.fenbebex.boost.clean.applock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.carema.CameraUtils;
import com.fenbebex.boost.clean.applock.mode.AppLockAppInfo;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockDeviceUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockPackageUtils;
import com.fenbebex.boost.clean.applock.utils.BitmapUtils;
import com.fenbebex.boost.clean.applock.utils.FastBlur;
import com.fenbebex.boost.clean.applock.view.LockPatternView;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.quickaction.ActionItem2;
import com.fenbebex.boost.clean.quickaction.QuickAction2;
import com.fenbebex.boost.clean.utils.ImageDownLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the pattern listener in initViewAndEvent. Only onPatternDetected acts on
 * input; the other three callbacks just log.
 */
public class LocalImgLockActivity extends BaseFragmentActivity implements LockPatternView.OnPatternListener {

    private static final String TAG = "SetupImgActivity";
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    /**
     * Read by updateView, whose only branch is STEP_1. It is set to STEP_1 on every resume and
     * after every rejected pattern.
     */
    private int step;
    private TextView tv_progress_setuptips;
    private LockPatternView lockPatternView;
    /**
     * Holds a copy of the last pattern of four or more cells. Null means the next detected pattern
     * will be checked. Only updateView under STEP_1 clears it, so after a wrong entry it stays set
     * until the 500 ms reset runs.
     */
    private List<LockPatternView.Cell> choosePattern;
    private boolean confirm = false;
    private FrameLayout fl_camera;
    private QuickAction2 settingQuickAction;
    /**
     * Counts wrong patterns since the last camera trigger. It is zeroed in initViewAndEvent and
     * when the limit is reached, but not on resume.
     */
    private int pswErroCount = 0;
    private View root_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.applock_layout_unlock_img);

        root_layout = findViewById(R.id.root_layout);
        // Both helpers look up views, so they must run after setContentView has inflated the
        // layout.
        initRightPsw();
        initBluer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化模糊的应用图标背景
     */
    private void initBluer() {
        ImageView iv = (ImageView) findViewById(R.id.iv_app_icon_bluer_big);
        AppLockAppInfo appInfo = AppLockPackageUtils.getAppInfo(mContext, getPackageName());
        Bitmap bitmap = BitmapUtils.drawableToBitmap(mContext, appInfo.icon);
        //使用了内存缓存
        Bitmap blurredIcon = ImageDownLoader.getInstance(mContext).getBitmapFromMemCache(getPackageName());
        if (null == blurredIcon) {
            // On a cache miss the icon is drawn onto a new bitmap with the same size and config.
            // That copy then goes through yasuo with 80, a blur, yasuo with 280 and a second blur
            // before it is cached.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, new Matrix(), new Paint());
            int small_y = 80;
            newBitmap = BitmapUtils.yasuo(newBitmap, mContext, newBitmap.getWidth(), newBitmap.getWidth(), small_y);
            newBitmap = FastBlur.blurBitmapAll(newBitmap, mContext, 25);
            int zoom = 280;

            newBitmap = BitmapUtils.yasuo(newBitmap, mContext, newBitmap.getWidth(), newBitmap.getWidth(), zoom);

            newBitmap = FastBlur.blurBitmapAll(newBitmap, mContext, 25);
            blurredIcon = newBitmap;
            ImageDownLoader.getInstance(mContext).addBitmapToMemoryCache(getPackageName(), blurredIcon);
        }
        // The division runs first and truncates. A height of 1920 gives 9 × 192 = 1728, and so
        // does 1925. The view is forced square at that size.
        int w_and_h = 9 * (AppLockDeviceUtils.getDeviceHeight(mContext) / 10);
        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        layoutParams.width = w_and_h;
        layoutParams.height = w_and_h;
        iv.setLayoutParams(layoutParams);
        iv.setImageBitmap(blurredIcon);
    }

    /**
     * 初始化右上角菜单
     */
    private void initRightPsw() {
        //右侧面板要显示
        findViewById(R.id.banner_more).setVisibility(View.VISIBLE);
        //设置banner Layout背景颜色透明
        findViewById(R.id.banner_layout).setBackgroundColor(getResources().getColor(R.color.applock_transparent));
        //左侧不要显示
        findViewById(R.id.banner_left).setVisibility(View.GONE);
        //初始化右上角弹出菜单
        settingQuickAction = new QuickAction2(findViewById(R.id.banner_more));
        /**
         * 忘记密码
         */
        ActionItem2 item_lostpsw = new ActionItem2();
        item_lostpsw.setTitle(getString(R.string.applock_lost_pws));
        item_lostpsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100. This class's onActivityResult only calls super, so nothing
                // returned by that screen is acted on here.
                startActivityForResult(new Intent(mContext, LostPswInputEmailActivity.class), 100);
                settingQuickAction.dismiss();
            }
        });
        settingQuickAction.addActionItem(item_lostpsw);
        //关闭事件
        settingQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Puts the window back to full opacity whenever the popup closes, however it was
                // dismissed.
                backgroundAlpha(1f);
            }
        });
        findViewById(R.id.banner_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingQuickAction.show();
            }
        });

    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void onResume() {
        
        super.onResume();
        // Every return to the foreground starts again from a blank pattern with no held entry.
        step = STEP_1;
        updateView();

        // Paired with releaseCamera in onPause, so the camera helper is readied only while this
        // screen is in front.
        CameraUtils.getInstance(mContext).initOnResume();
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        CameraUtils.getInstance(mContext).releaseCamera();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the camera here too, then finish ends the screen even if super did not.
        CameraUtils.getInstance(mContext).releaseCamera();
        finish();
    }

    @Override
    public void initViewAndEvent() {
        pswErroCount = 0;
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setIsUnLock(true);
        lockPatternView.setOnPatternListener(this);
        tv_progress_setuptips = (TextView) findViewById(R.id.tv_progress_setuptips);
        fl_camera = (FrameLayout) findViewById(R.id.fl_camera);
        findViewById(R.id.ll_ad).setVisibility(View.GONE);
        step = STEP_1;
        updateView();
    }

    /**
     * 根据不同步骤修改设置控件的具体内容样式
     */
    private void updateView() {
        // Restores the normal tip colour on every update. The tip text set by a rejected pattern
        // is left unchanged.
        tv_progress_setuptips.setTextColor(mContext.getResources().getColor(R.color.applock_white));
        switch (step) {

            case STEP_1: //重新开始输入
                choosePattern = null;
                confirm = false;
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                setupImg(STEP_1);
                break;

        }

    }

    private void setupImg(int setupState) {
        switch (setupState) {
            case STEP_1:


                break;

        }
    }


    @Override
    public void onPatternStart() {

        Log.d(TAG, "onPatternStart");
    }

    @Override
    public void onPatternCleared() {

        Log.d(TAG, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        Log.d(TAG, "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {

        Log.d(TAG, "onPatternDetected");
        // Patterns of fewer than four cells are rejected before any comparison and do not count as
        // wrong passwords. For example, a 3-cell stroke shows the too-short tip, turns red and is
        // cleared after 500 ms.
        if (pattern.size() < 4) {
            tv_progress_setuptips.setTextColor(mContext.getResources().getColor(R.color.applock_erro_pw_tips_color));
            tv_progress_setuptips.setText(R.string.applock_lockpattern_recording_incorrect_too_short);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            // The no-argument Handler posts to this UI thread's looper, so the reset runs on the
            // UI thread half a second later. Meanwhile the red pattern stays visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockPatternView.clearPattern();
                    lockPatternView.enableInput();
                    step = STEP_1;
                    updateView();
                    confirm = false;
                }
            }, 500);
            return;
        }
        if (choosePattern == null) { // 首次输入

            // The cells are copied into a new list, so the held pattern does not depend on the
            // list the view passed in.
            choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
            String password = LockPatternView.patternToString(choosePattern);
            String realpassword = AppLockConfigUtils.getString(mContext, "lock_key");
            //与保存的密码一致，返回
            if (password.equals(realpassword)) {
                // A match returns result 6000 to the caller and closes the screen at once.
                setResult(6000, new Intent());
                finish();
                return;
            }
            //密码错误
            else {


                pswErroCount++;
                int maxErroCount = AppLockConfigUtils.getInt(mContext, "input_psw_erro_count", 2);
                // An equality check against the stored limit, which defaults to 2. With 2, the
                // second wrong pattern starts the camera (if "is_open_camara" is set) and the
                // count restarts from 0, so every second miss triggers it.
                if (pswErroCount == maxErroCount) {
                    pswErroCount = 0;
                    if (AppLockConfigUtils.getBoolean(mContext, "is_open_camara"))
                        CameraUtils.getInstance(mContext).initCamera(LocalImgLockActivity.this, fl_camera);
                }
                // A wrong pattern changes only the tip colour and the pattern's display mode. No
                // new tip text is set.
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                tv_progress_setuptips.setTextColor(mContext.getResources().getColor(R.color.applock_erro_pw_tips_color));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lockPatternView.clearPattern();
                        lockPatternView.enableInput();
                        step = STEP_1;
                        updateView();
                        confirm = false;
                    }
                }, 500);
                return;
            }

        }
    }
}
