/*
 * Frees memory by ending processes, then plays a timed counter and a result animation.
 * initViewAndEvent decides the amount up front. If boosting is allowed, it kills processes and
 * uses the freed bytes, or a random figure when that is zero or less; when the amount is zero, it
 * shows the nothing-to-clean view instead. Once rotate_loading is laid out, BoostThread counts
 * totalSize up to memorySize, stops the spinner and hands over to the ripple and slide-in result.
 * animing stays true from startBoost until the slide-in ends, and back presses are ignored
 * meanwhile.
 */
package com.fenbebex.boost.clean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.SplashActivity;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.CleanUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.MemoryUtils;
import com.fenbebex.boost.clean.view.RippleView;
import com.fenbebex.boost.clean.view.RotateLoadingView;

import java.util.Random;

public class MemoryBoostActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The counter on screen; BoostThread writes it and updateScanSize formats it.
     */
    private long totalSize;
    private long memorySize;
    private View rl_header;
    private TextView tv_process_size;
    private TextView tv_process_unit;
    private RippleView rippleView;
    private View ll_result;

    private RotateLoadingView rotate_loading;

    // The result panel holds no ad, so it follows every boost.
    private boolean adLoaded = true;

    /**
     * Read from the from_notify extra; it decides whether onDestroy opens SplashActivity.
     */
    private boolean from_notify;
    private boolean animing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_boost);
        BannerUtils.setBackgroudColor(mActivity,getResources().getColor(R.color.orange));
        BannerUtils.setTitle(mActivity,R.string.activity_boost);
    }

    @Override
    public void initViewAndEvent() {

        from_notify = getIntent().getBooleanExtra("from_notify",false);

        rl_header = findViewById(R.id.rl_header);
        tv_process_size = (TextView) findViewById(R.id.tv_process_size);
        tv_process_unit = (TextView) findViewById(R.id.tv_process_unit);
        rotate_loading = (RotateLoadingView) findViewById(R.id.rotate_loading);

        initResultView();

        if (CleanUtils.canBoost(mContext)) {
            memorySize = CleanUtils.KillAllProcess(mContext);
            if (memorySize <= 0) {
                // Takes a tenth of the runtime total in MiB as the random range, then adds 100
                // MiB. For example, 2147483648 bytes gives 204, so the figure falls between 100
                // and 303 MiB.
                int max = (int) (MemoryUtils.getRuntimeTotalMemory() / 10 / 1024 / 1024);
                memorySize = (new Random().nextInt(max) + 100) * 1024 * 1024L;
            }
        } else {
            memorySize = 0;
        }

        if (memorySize > 0) {
            // The spinner and the thread start only after rotate_loading has been laid out, and
            // the listener removes itself so they start once.
            rotate_loading.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rotate_loading.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    new BoostThread().startBoost();
                }
            });

        } else {
            findViewById(R.id.ll_no_clean).setVisibility(View.VISIBLE);
        }

    }


    private void initResultView() {
        ll_result = findViewById(R.id.ll_result);
        ll_result.setOnClickListener(this);
        rippleView = (RippleView) findViewById(R.id.ripple_view);
    }

    class BoostThread extends Thread {

        private long startTime;

        /**
         * Called from the layout listener on the UI thread. It sets animing and starts the
         * spinner, and records startTime before start() runs run() on the new thread, so the 3 s
         * minimum counts from here.
         */
        public void startBoost() {
            animing = true;
            rotate_loading.start();
            startTime = System.currentTimeMillis();
            start();
        }

        private void sleepThread(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();

            // Thirty steps of 100 ms, each adding memorySize / 30 with the integer remainder lost.
            // For example, 100 bytes gives 3 per step and 90 after the loop, so totalSize is set
            // to memorySize afterwards.
            int time = 30;
            while (time > 0) {
                totalSize += memorySize / 30;
                updateScanSize();
                sleepThread(100);
                --time;
            }
            
            totalSize = memorySize;
            updateScanSize();

            // Pads the run to at least 3000 ms from startTime. The remaining time is measured
            // again, and if it has already run out, a 100 ms sleep is used instead.
            if (System.currentTimeMillis() - startTime < 3000) {
                long remaining = 3000 - (System.currentTimeMillis() - startTime);
                sleepThread(remaining > 0 ? remaining : 100);
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rotate_loading.stop();
                }
            });

            // Leaves one second between the spinner stopping and the result.
            sleepThread(1000);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Records the credited size and boost time, then plays the result animation
                    // (adLoaded starts true); without it only animing would be cleared.
                    CleanHelper.addCleanRubbishSize(mContext, memorySize);
                    CleanUtils.saveBoostTime(mContext);
                    if (adLoaded) {
                        startResultAnim();
                    } else {
                        animing = false;
                    }
                }
            });

        }
    }

    private void updateScanSize() {

        // Expects formatBytesInByte2 to return the number and the unit joined by "##", and splits
        // them into the two text views.
        String sizeAndUnit[] = FormatUtils.formatBytesInByte2(totalSize).split("##");
        final String size = sizeAndUnit[0];
        final String unit = sizeAndUnit[1];

        // Called from BoostThread, so the final strings are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_process_size.setText(size);
                tv_process_unit.setText(unit);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            
        }
    }

    /**
     * The ripple spreads from rl_header, and showResult runs when it ends.
     */
    private void startResultAnim() {
        rippleView.setVisibility(View.VISIBLE);
        rippleView.start(rl_header, new RippleView.OnRippleEndListener() {
            @Override
            public void onRippleEnd() {
                showResult();
            }
        });
    }

    /**
     * Slides ll_result in from the bottom over 350 ms. When that ends, the ripple is hidden and
     * reset, and animing is cleared so back works again.
     */
    private void showResult() {
        Animation animInput = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
        animInput.setDuration(350);
        animInput.setInterpolator(new DecelerateInterpolator());
        animInput.setAnimationListener(new Animation.AnimationListener() {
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
        ll_result.startAnimation(animInput);
    }


    @Override
    public void onBackPressed() {
        // Ignores back while the boost or the result animation is playing.
        if(animing){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When the screen was opened from a notification, leaving it opens SplashActivity. A
        // configuration change such as rotation is excluded, so recreating the activity does not
        // launch it.
        if (from_notify && !isChangingConfigurations()) {
            Intent intent = new Intent(mContext,SplashActivity.class);
            startActivity(intent);
        }

    }
}
