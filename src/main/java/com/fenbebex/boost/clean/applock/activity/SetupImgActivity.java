/*
 * Records a new unlock pattern by asking for it twice and accepting it only when both drawings
 * match and each has at least four cells. The step field drives updateView: step 1 clears state
 * for the first drawing, step 2 shows the repeat prompt and falls through to step 3 to reopen
 * input, and step 4 hands the confirmed pattern to SetupEmailActivity. onPatternDetected advances
 * the step, and any failure shows the wrong state for 500 ms and restarts at step 1. In modify
 * mode the pattern is saved here and result 2000 is returned, skipping the email screen.
 */
package com.fenbebex.boost.clean.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.utils.AppLockBannerUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockToastUtils;
import com.fenbebex.boost.clean.applock.view.LockPatternView;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 *
 */
public class SetupImgActivity extends BaseFragmentActivity implements LockPatternView.OnPatternListener {

    private LockPatternView lockPatternView;

    private int step;
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    private ImageView iv_progress_setup1;
    private ImageView iv_progress_setup2;
    private ImageView iv_progress_setup3;
    private TextView tv_progress_setuptips;
    /**
     * This is set only after the second drawing equals choosePattern; step 4 reads it to decide
     * between moving on and showing the wrong state.
     */
    private boolean confirm = false;
    /**
     * Holds the first accepted drawing, copied into its own list; null means the next valid
     * drawing counts as the first one.
     */
    private List<LockPatternView.Cell> choosePattern;
    private static final String TAG = "SetupImgActivity";

    /**
     * True when opened from the lost-password screen; it hides the modify controls and makes this
     * screen save the pattern itself instead of passing it on.
     */
    private boolean isModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isModify = getIntent().getBooleanExtra("isModify", false);
        setContentView(R.layout.applock_activity_lock_setup);
        findViewById(R.id.banner_layout).setVisibility(View.GONE);
        AppLockBannerUtils.setBannerTitleLeft(this, R.string.applock_setup_lock_title);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        lockPatternView.setIsUnLock(false);
        tv_progress_setuptips = (TextView) findViewById(R.id.tv_progress_setuptips);
        step = STEP_1;
        updateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts at step 1, so coming back from the email screen without success
        // discards the drawn pattern and the user must draw it twice again.
        step = STEP_1;
        updateView();
    }

    @Override
    public void initViewAndEvent() {
        iv_progress_setup1 = (ImageView) findViewById(R.id.iv_progress_setup1);
        iv_progress_setup2 = (ImageView) findViewById(R.id.iv_progress_setup2);
        iv_progress_setup3 = (ImageView) findViewById(R.id.iv_progress_setup3);
        if (isModify) {
            findViewById(R.id.view_modify).setVisibility(View.GONE);
            findViewById(R.id.ll_modify).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10000 with setSuccess true means SetupEmailActivity has saved the pattern and
        // email, so this screen closes too.
        if (resultCode == 10000 && data != null) {
            boolean isSetSuccess = data.getBooleanExtra("setSuccess", false);
            if (isSetSuccess) {
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Step 1 marks only the first progress icon as done, while steps 2 and 3 both mark the first
     * two; the third icon stays default in every case.
     */
    private void setupImg(int step) {
        if (step == STEP_1) {
            iv_progress_setup1.setImageResource(R.drawable.applock_step_checked_01);
            iv_progress_setup2.setImageResource(R.drawable.applock_step_default_02);
            iv_progress_setup3.setImageResource(R.drawable.applock_step_default_03);
        } else if (step == STEP_2) {
            iv_progress_setup1.setImageResource(R.drawable.applock_step_checked_01);
            iv_progress_setup2.setImageResource(R.drawable.applock_step_checked_02);
            iv_progress_setup3.setImageResource(R.drawable.applock_step_default_03);
        } else if (step == STEP_3) {
            iv_progress_setup1.setImageResource(R.drawable.applock_step_checked_01);
            iv_progress_setup2.setImageResource(R.drawable.applock_step_checked_02);
            iv_progress_setup3.setImageResource(R.drawable.applock_step_default_03);
        }
    }

    /**
     * The hint color is reset to white first so an earlier error color does not linger. setupImg
     * needs the progress icons found in initViewAndEvent, so that method must have run before any
     * call here.
     */
    private void updateView() {
        tv_progress_setuptips.setTextColor(mContext.getResources().getColor(R.color.applock_white));
        switch (step) {
            case STEP_1:
                choosePattern = null;
                confirm = false;
                lockPatternView.clearPattern();
                tv_progress_setuptips.setText(R.string.applock_set_app_img_unlock_tips);
                lockPatternView.enableInput();
                setupImg(STEP_1);
                break;
            // Disables input and sets the repeat hint, then recurses with step 3, which clears the
            // grid and re-enables input. The second drawing therefore happens while step holds 3,
            // and the icons are updated after the recursion returns.
            case STEP_2:
                lockPatternView.disableInput();
                tv_progress_setuptips.setText(getString(R.string.applock_again_draw_app_img_unlock_tips));
                step = STEP_3;
                updateView();
                setupImg(STEP_2);
                break;
            case STEP_3:
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            // Only a matching second drawing sets step 4, so confirm is true on this path. The
            // pattern is encoded with LockPatternView.patternToString and sent as lock_key.
            case STEP_4:
                lockPatternView.clearPattern();
                if (confirm) {
                    setupImg(STEP_2);
                    lockPatternView.disableInput();
                    Intent intent = new Intent(mContext, SetupEmailActivity.class);
                    intent.putExtra("lock_key", LockPatternView.patternToString(choosePattern));
                    intent.putExtra("isemail", true);
                    startActivityForResult(intent, 1000);
                } else {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockPatternView.enableInput();
                }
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
        // Patterns with fewer than four cells are rejected on either drawing. After 500 ms, on a
        // Handler bound to this thread's looper, the view is cleared and setup restarts from step
        // 1.
        if (pattern.size() < 4) {
            tv_progress_setuptips.setTextColor(mContext.getResources().getColor(R.color.applock_erro_pw_tips_color));
            tv_progress_setuptips.setText(R.string.applock_lockpattern_recording_incorrect_too_short);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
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

        // A null choosePattern means this is the first drawing; otherwise it is the confirmation.
        if (choosePattern == null) {
            choosePattern = new ArrayList<>(pattern);
            Log.d(TAG, "choosePattern size = " + choosePattern.size());
            step = STEP_2;
            updateView();
        } else {
            Log.d(TAG, "choosePattern size = " + choosePattern.size());
            Log.d(TAG, "pattern size = " + pattern.size());
            // List equality compares the cells in order, so the same cells drawn in a different
            // order do not match.
            if (choosePattern.equals(pattern)) {
                Log.d(TAG, "pattern size = " + pattern.size());
                confirm = true;
                if (isModify) {
                    AppLockToastUtils.show(mContext, getString(R.string.applock_lost_psw_reset_success));
                    // Modify mode stores the new pattern under lock_key right away and returns
                    // 2000, which LostPswInputEmailActivity treats as success.
                    AppLockConfigUtils.setString(mContext, "lock_key", LockPatternView.patternToString(choosePattern));
                    setResult(2000, new Intent());
                    finish();
                } else {
                    step = STEP_4;
                    updateView();
                }
            } else {
                // A mismatch discards the first drawing too: after 500 ms, step 1 sets
                // choosePattern to null, so the user must draw both times again.
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                tv_progress_setuptips.setText(R.string.applock_lock_pw_tow_diff_tips);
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

            }
        }
    }
}
