/*
 * Runs a full-screen boost: after the first layout it spins an icon while a worker thread kills
 * processes or picks a fallback figure, then reports the freed memory and closes. The worker and
 * the UI thread share startTime and memorySize. The worker waits until at least two seconds have
 * passed since startTime, then calls stopOneAnim, which clears the spin on the UI thread. The end
 * of the spin starts the chain set up in animListener: a short reverse spin, a shrink of the whole
 * frame, a toast built from memorySize, and finish one second later.
 */
package com.fenbebex.boost.clean.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.utils.CleanUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.MemoryUtils;
import com.fenbebex.boost.clean.utils.ToastUtils;

import java.util.Random;

public class ShortcutBoostActivity extends Activity {
    /**
     * Gate for the back key; it starts false, so onBackPressed ignores back presses while it stays
     * false.
     */
    private boolean canExit;
    private RotateAnimation rotateAnimation;
    private ImageView iv_launcher_boost;
    private FrameLayout fl_launcher_boost;
    /**
     * Wall-clock time when the boost began; it is zero until onGlobalLayout runs, and both the
     * worker and stopOneAnim treat zero as not started.
     */
    private long startTime;
    private RotateAnimation reverseRotateAnimation;
    private ScaleAnimation scaleAnimation;
    /**
     * Bytes reported as freed; written by the worker thread and read in the final animation
     * listener, where zero or less gives the "device running well" toast.
     */
    private long memorySize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_boost);

        fl_launcher_boost = (FrameLayout) findViewById(R.id.fl_launcher_boost);
        iv_launcher_boost = (ImageView) findViewById(R.id.iv_launcher_boost);
        // Spins 180000 degrees about the icon's centre over 20 seconds, which is 9 degrees per
        // millisecond or 25 turns a second.
        rotateAnimation = new RotateAnimation(0f, 180000f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(20000);
        iv_launcher_boost.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the boost runs only for the first layout pass and not on
                // every relayout.
                iv_launcher_boost.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //开启线程，杀进程
                startTime = System.currentTimeMillis();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // When canBoost is false nothing is killed and memorySize is 0, which
                        // leads to the "running well" message.
                        if (CleanUtils.canBoost(ShortcutBoostActivity.this)) {
                            memorySize = CleanUtils.KillAllProcess(ShortcutBoostActivity.this);
                            if (memorySize <= 0) {
                                // Fallback when killing reports nothing freed: total is a tenth of
                                // the runtime's total memory in whole MB, and the figure is a
                                // random number below total plus 100, in MB. For example, 256 MB
                                // gives total 25, so the result is 100 to 124 MB, converted to
                                // bytes.
                                int total = (int)(MemoryUtils.getRuntimeTotalMemory() / 10 / 1024 / 1024);
                                memorySize = (new Random().nextInt(total) + 100)*1024*1024L;
                            }
                        } else {
                            memorySize = 0;
                        }
                        long stopTime = System.currentTimeMillis();
                        // Keeps the spin on screen for at least two seconds: if the work took
                        // longer, it stops now; otherwise it sleeps for the rest of the two
                        // seconds first. For example, work done in 500 ms sleeps 1500 ms.
                        if (startTime != 0 && stopTime - startTime > 2000) {
                            stopOneAnim();
                        } else {
                            try {
                                long remaining = 2000 - (stopTime - startTime);
                                if (remaining > 0) {
                                    Thread.sleep(remaining);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            stopOneAnim();
                        }
                    }
                }).start();
                // The listener is attached before the spin starts, so its end callback is not
                // missed.
                animListener();
                iv_launcher_boost.startAnimation(rotateAnimation);
            }
        });
    }

    /**
     * 每段动画开始都需要一个监听器.
     */

    private void animListener() {
        // Each stage builds the next animation in its end callback, so the stages run strictly one
        // after another.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Waits 100 ms after the forward spin ends, then spins the icon back 18000 degrees
                // in 2 seconds, which is 50 turns at the same 9 degrees per millisecond.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reverseRotateAnimation = new RotateAnimation(0f, -18000f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        reverseRotateAnimation.setInterpolator(new LinearInterpolator());
                        reverseRotateAnimation.setFillAfter(true);
                        reverseRotateAnimation.setDuration(2000);
                        iv_launcher_boost.startAnimation(reverseRotateAnimation);
                        reverseRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Shrinks the whole frame, not just the icon, from full size to
                                // nothing about its centre in 200 ms; setFillAfter keeps it hidden
                                // after the end.
                                scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleAnimation.setInterpolator(new LinearInterpolator());
                                scaleAnimation.setFillAfter(true);
                                scaleAnimation.setDuration(200);
                                fl_launcher_boost.startAnimation(scaleAnimation);
                                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (memorySize > 0) {
                                            //保存信息
                                            CleanHelper.addCleanRubbishSize(ShortcutBoostActivity.this, memorySize);
                                            //提示
                                            ToastUtils.show(ShortcutBoostActivity.this, "加速完成，释放内存：" + FormatUtils.formatBytesInByte(memorySize));
                                        } else {
                                            ToastUtils.show(ShortcutBoostActivity.this, "加速完成，设备运行良好");
                                        }
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        },1000);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 停止加速动画的第一段动画.
     */

    private void stopOneAnim() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long stopTime = System.currentTimeMillis();
                // Re-checks the two-second minimum on the UI thread; if it has not been reached,
                // the spin keeps running.
                if (startTime != 0 && stopTime - startTime >= 2000) {
                    iv_launcher_boost.clearAnimation();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // canExit 为 false 时禁止返回
        if (!canExit)
            return;
        super.onBackPressed();
    }
}
