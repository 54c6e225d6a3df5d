/*
 * Runs a timed cooling animation: once the scan icon has been laid out, it bounces up and down
 * while a background thread waits three seconds, then on the UI thread the icon is hidden, snow
 * starts falling and the banner and root background cycle between two colours. The animing flag is
 * set when the scan starts and cleared either when the colour cycle ends (adLoaded false) or after
 * the ripple and the result panel's slide-in finish (adLoaded true). While animing is true, Back
 * is swallowed.
 */
package com.fenbebex.boost.clean.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.SplashActivity;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.ColorUtils;
import com.fenbebex.boost.clean.utils.DPUtils;
import com.fenbebex.boost.clean.view.FallObject;
import com.fenbebex.boost.clean.view.FallingView;
import com.fenbebex.boost.clean.view.RippleView;

public class CpuCoolerActivity extends BaseFragmentActivity {
    private ImageView cpu_scan;
    private TextView tv_scan_status;
    private View rl_header;
    private View scan_layout;
    private View ll_result;
    private RippleView rippleView;
    /**
     * Decides, when the colour cycle ends, whether the ripple and result panel are shown or the
     * screen simply stops animating.
     */
    private boolean adLoaded = false;
    private boolean from_notify = false;
    private FallingView falling_view;

    /**
     * 保存当前界面的loading状态
     */
    private boolean animing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        BannerUtils.setTitle(mActivity, R.string.activity_cooler);
    }

    @Override
    public void initViewAndEvent() {
        // Defaults to false when the launching intent carries no such extra; onDestroy reads it.
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        BannerUtils.setBackgroudColor(mActivity, getResources().getColor(R.color.cpu_loading_color));
        rl_header = findViewById(R.id.rl_header);
        initScanView();
        initResultView();
        // initScanView must run first so cpu_scan is assigned. The listener removes itself on its
        // first call, so later layout passes cannot start another ScanThread; calling start twice
        // on the same Thread would throw IllegalThreadStateException.
        cpu_scan.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cpu_scan.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                new ScanThread().startScan();
            }
        });


    }

    private void initScanView() {
        cpu_scan = (ImageView) findViewById(R.id.cpu_scan);
        scan_layout = findViewById(R.id.scan_layout);
        tv_scan_status = (TextView) findViewById(R.id.tv_scan_status);
        falling_view = (FallingView) findViewById(R.id.falling_view);
        FallObject fallObject = new FallObject.Builder(getResources().getDrawable(R.drawable.ic_snow))
                .setSpeed(7, true)
                .setSize(50, 50, true)
                .setWind(5, true, true)
                .build();
        // Registered now but kept hidden; toFinishColor makes the view visible and starts it only
        // after the scan ends.
        falling_view.addFallObject(fallObject, 50);
    }

    private void initResultView() {
        ll_result = findViewById(R.id.ll_result);
        rippleView = (RippleView) findViewById(R.id.ripple_view);
    }

    /**
     * startScan runs on the calling UI thread and starts the bounce animation before starting this
     * thread. run() waits and then hands control back to the UI thread.
     */
    class ScanThread extends Thread {

        private ObjectAnimator objectAnimator;

        /**
         * An interrupt is only logged, so it just shortens the wait and the finish step still
         * runs.
         */
        private void sleepThread(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void startScan() {
            animing = true;
            int distance = DPUtils.dip2px(mContext, 55);
            // Each pass moves the icon from -distance to +distance in 1000 ms. With INFINITE and
            // REVERSE it bounces back and forth until end() is called in run().
            objectAnimator = ObjectAnimator.ofFloat(cpu_scan, "translationY", -distance, distance).setDuration(1000);
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                }
            });
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            objectAnimator.start();
            this.start();
        }

        @Override
        public void run() {
            super.run();
            // The scan length is a fixed three seconds and is not tied to any measurement.
            sleepThread(3000);
            // The view and animator calls below must happen on the UI thread, not on this worker
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // end() stops the infinite repeat and jumps to the final value. The view is
                    // then hidden, so the jump is not seen.
                    objectAnimator.end();
                    cpu_scan.clearAnimation();
                    cpu_scan.setVisibility(View.GONE);
                    toFinishColor();
                }
            });
        }
    }

    private void toFinishColor() {
        falling_view.setVisibility(View.VISIBLE);
        falling_view.start();
        tv_scan_status.setText("正在降温...");
        final int startColor = mContext.getResources().getColor(R.color.cpu_loading_color);
        final int endColor = mContext.getResources().getColor(R.color.cpu_cool_finish_color);
        // The value runs 0→1 over 800 ms. With a repeat count of 2 and REVERSE it plays 0→1, 1→0,
        // 0→1, which is three passes and 2400 ms in total, and ends on the finish colour.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        valueAnimator.setDuration(800);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                // The same colour goes to both the banner and the root layout on every frame, so
                // the two stay in step.
                final int color = ColorUtils.caculateColor(startColor, endColor, fraction);
                BannerUtils.setBackgroudColor(mActivity, color);
                findViewById(R.id.root_layout).setBackgroundColor(color);

            }

        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tv_scan_status.setText("已达到最佳效果");
                if (adLoaded) {
                    // This listener runs on the UI thread, so the Handler posts back there. The
                    // result panel appears one second after the final status text.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAdResult();
                        }
                    }, 1000);
                } else {
                    // Without the result panel the sequence is complete here, so Back works again.
                    animing = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.setRepeatCount(2);
        valueAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        valueAnimator.start();
    }

    /**
     * Ripples out from rl_header. When the ripple ends, ll_result slides in from the bottom over
     * 350 ms with deceleration. Only when that slide finishes are the ripple hidden and animing
     * cleared.
     */
    private void showAdResult() {
        rippleView.setVisibility(View.VISIBLE);
        rippleView.start(rl_header, new RippleView.OnRippleEndListener() {
            @Override
            public void onRippleEnd() {
                Animation animationDown = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
                animationDown.setDuration(350);
                animationDown.setInterpolator(new DecelerateInterpolator());

                animationDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rippleView.setVisibility(View.INVISIBLE);
                        rippleView.setStart(false);
                        animing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Made visible before the animation starts so the slide-in is seen.
                ll_result.setVisibility(View.VISIBLE);
                ll_result.startAnimation(animationDown);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the snow animation started in toFinishColor.
        falling_view.stop();
        // When opened from a notification, leaving this screen starts SplashActivity; a
        // configuration change only recreates it.
        if (from_notify && !isChangingConfigurations()) {
            Intent intent = new Intent(mContext, SplashActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is blocked while animing is true; every other key and Back after the animation
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (animing)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
