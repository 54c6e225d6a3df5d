/*
 * Plays the "cleaned" result screen. startAnimator feeds DrawHookView progress values from 0 to
 * 200 over 2 s, writes the removed-count extra into item_Count, and then pulses the hook to 1.2x
 * after a 500 ms delay. When the pulse ends, the loading view is hidden and showAdResult decides
 * whether a ripple reveals ll_result. The animing flag blocks the back button until that chain
 * finishes.
 */
package com.fenbebex.boost.clean.notification.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.SplashActivity;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.view.DrawHookView;
import com.fenbebex.boost.clean.view.RippleView;

public class NotificationCleanCompleteActivity extends BaseFragmentActivity {

    private TextView item_Count, clean_View;
    private View ll_result;
    private View rl_header;
    private boolean adAlreay;
    private int screenWidth, screenHeight;
    private AnimatorSet scaleanimSet;
    private String notification_delete_length;
    private RippleView rippleView;
    private DrawHookView drawHookView;
    private LinearLayout ll_loading;
    /**
     * True from the start of startAnimator until showAdResult or its reveal animation ends;
     * onBackPressed ignores presses while it is set.
     */
    private boolean animing;

    private boolean from_notify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean_complete);
        BannerUtils.setTitle(this, R.string.tools_notify_clean);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        startAnimator();
    }

    @Override
    public void initViewAndEvent() {
        // Intent extras are read here rather than in onCreate. notification_delete_length is only
        // used when animator0 ends, after both methods have run.
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        notification_delete_length = getIntent().getStringExtra("notificationcount");
        rl_header = findViewById(R.id.rl_header);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        drawHookView = (DrawHookView) findViewById(R.id.drawHookView);
        item_Count = (TextView) findViewById(R.id.item_count);
        clean_View = (TextView) findViewById(R.id.clean_view);
        initResultView();
    }

    private void initResultView() {
        ll_result = findViewById(R.id.ll_result);
        rippleView = (RippleView) findViewById(R.id.ripple_view);
    }

    public void startAnimator() {
        animing = true;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(drawHookView, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(drawHookView, "scaleY", 1f, 1.2f, 1f);
        // Only the scaleX animator gets the listener. Both share the set's 500 ms duration, so its
        // end marks the end of the pulse.
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ll_loading.setVisibility(View.GONE);
                showAdResult();
            }
        });
        scaleanimSet = new AnimatorSet();
        scaleanimSet.play(animator1).with(animator2);
        scaleanimSet.setDuration(500);

        // Produces ints from 0 to 200 that drive the hook drawing through setProgress. The end of
        // that range is where the count text appears.
        ValueAnimator animator0 = ValueAnimator.ofInt(0, 200);
        animator0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                drawHookView.setProgress(value);
            }
        });

        animator0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                item_Count.setText(notification_delete_length + "条");
                clean_View.setText("已清理");
                // The pulse waits 500 ms after the hook is complete, so the finished mark and
                // count are visible before the pulse begins.
                scaleanimSet.setStartDelay(500);
                scaleanimSet.start();
            }
        });

        animator0.setDuration(2000);
        animator0.start();
    }

    private void showAdResult() {
        // With adAlreay false, its default, no ripple runs and animing is cleared at once.
        // Otherwise the ripple grows from rl_header, ll_result slides in from the bottom over 350
        // ms, and only the end of that slide clears animing.
        if(adAlreay) {
            rippleView.setVisibility(View.VISIBLE);
            rippleView.start(rl_header, new RippleView.OnRippleEndListener() {

                @Override
                public void onRippleEnd() {
                    Animation animation1 = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
                    animation1.setDuration(350);
                    animation1.setInterpolator(new DecelerateInterpolator());
                    animation1.setAnimationListener(new Animation.AnimationListener() {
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
                    ll_result.setVisibility(View.VISIBLE);
                    ll_result.startAnimation(animation1);
                }
            });
        }else {
            animing = false;
        }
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

    @Override
    public void onBackPressed() {
        // Presses are ignored while the result animation is running.
        if (animing) {
            return;
        }
        super.onBackPressed();
    }
}
