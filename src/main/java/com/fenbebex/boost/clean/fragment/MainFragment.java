/*
 * Runs the home screen: it shows storage and memory gauges and a boost button that plays a chain
 * of animations around a background clean. On the first onCreateView it wires click listeners,
 * then two worker threads measure storage (system space plus SD card) and memory use. Each worker
 * hands its numbers to the UI thread, where an animator counts a gauge and its labels up from zero
 * to the measured percentage. Tapping the boost icon spins it, plays a ripple over the header,
 * then starts a CleanThread that calls CleanUtils.KillAllProcess off the UI thread while a
 * three-step icon animation plays. The worker and the UI thread coordinate through the shared
 * volatile flags, and the ad flags decide whether the result panel slides away or gives way to the
 * ad panel.
 */
package com.fenbebex.boost.clean.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.CpuCoolerActivity;
import com.fenbebex.boost.clean.activity.JunkCleanActivity;
import com.fenbebex.boost.clean.activity.MemoryBoostActivity;
import com.fenbebex.boost.clean.applock.activity.AppLockMainActivity;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.model.SDCardInfo;
import com.fenbebex.boost.clean.model.StorageUtil;
import com.fenbebex.boost.clean.utils.CleanUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.MemoryUtils;
import com.fenbebex.boost.clean.view.ArcProgressView2;
import com.fenbebex.boost.clean.view.ArcProgressView3;
import com.fenbebex.boost.clean.view.RippleView;
import com.fenbebex.boost.clean.view.SizeTextView;

import java.util.Random;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept in this field, so a later onCreateView reuses the same hierarchy and
     * every view field found from it.
     */
    private View view;
    /**
     * Set by initView so listener wiring, view lookups and the two measuring threads happen only
     * for the first onCreateView of this instance.
     */
    private boolean init = false;

    private RelativeLayout rl_header;

    private ArcProgressView2 apv_stronge;
    private TextView tv_parent_value_stronge, tv_parent_unit_stronge, tv_stronge_value;

    private ArcProgressView3 apv_ram;
    private TextView tv_parent_value, tv_parent_unit, tv_memory_value;

    private ImageView iv_boost_shortcut, iv_boost_shortcut_scroll;

    private ImageView iv_clean_result;
    private SizeTextView tv_clean_result_1;
    private TextView tv_clean_result_2;

    private View ll_result, ll_result_info, ll_ad;

    private RippleView rippleView;

    /**
     * animing blocks clicks and a second spin while set. animEnd is set on the UI thread when the
     * last result animation ends, and CleanThread polls it (volatile, so the poll sees it). adAlreay
     * and adError pick how the result panel leaves; all three ad flags are reset at the end of each
     * run.
     */
    private volatile boolean animing, animEnd, adAlreay, adAniming, adError;

    /**
     * handleMessage touches views, so this handler must run on the main looper; the no-argument
     * constructor binds it to the looper of the thread that creates the fragment. Message 1 hides
     * the spinning overlay, and clearAnimation is needed because fillAfter would otherwise keep
     * its last rotated frame on screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                iv_boost_shortcut_scroll.clearAnimation();
                iv_boost_shortcut_scroll.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflation happens only when no view exists yet; attachToRoot is false because the
        // framework adds the returned view itself.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_main, container, false);
        }

        // A reused view can still be attached to the previous container, and a view with a parent
        // cannot be added elsewhere. This removes only this view from that parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        // With init already true, a reused view keeps its listeners and shown values and is not
        // measured again.
        if (!init) {
            initView();
        }

        return view;
    }

    private void initView() {

        init = true;

        // The four feature entries, the boost icon and the result info row all share this
        // fragment's onClick, which dispatches on view id.
        view.findViewById(R.id.ll_clean).setOnClickListener(this);
        view.findViewById(R.id.ll_boost).setOnClickListener(this);
        view.findViewById(R.id.ll_applock).setOnClickListener(this);
        view.findViewById(R.id.ll_cooler).setOnClickListener(this);

        rl_header = (RelativeLayout) view.findViewById(R.id.rl_header);

        apv_stronge = (ArcProgressView2) view.findViewById(R.id.apv_stronge);

        apv_ram = (ArcProgressView3) view.findViewById(R.id.apv_ram);

        iv_boost_shortcut = (ImageView) view.findViewById(R.id.iv_boost_shortcut);
        iv_boost_shortcut_scroll = (ImageView) view.findViewById(R.id.iv_boost_shortcut_scroll);

        iv_boost_shortcut.setOnClickListener(this);

        rippleView = (RippleView) view.findViewById(R.id.ripple_view);

        // Every view used later is looked up here on the UI thread before the loaders start their
        // threads, so the worker threads never call findViewById.
        initResultView();

        initStrongeData();

        initMemoryData();
    }

    private void initResultView() {
        ll_result = view.findViewById(R.id.ll_result);
        ll_ad = view.findViewById(R.id.ll_ad);

        ll_result_info = view.findViewById(R.id.ll_result_info);
        ll_result_info.setOnClickListener(this);
        iv_clean_result = (ImageView) view.findViewById(R.id.iv_clean_result);
        tv_clean_result_1 = (SizeTextView) view.findViewById(R.id.tv_clean_result_1);
        tv_clean_result_2 = (TextView) view.findViewById(R.id.tv_clean_result_2);
    }

    private void initStrongeData() {
        tv_parent_value_stronge = (TextView) view.findViewById(R.id.tv_parent_value_stronge);
        tv_parent_unit_stronge = (TextView) view.findViewById(R.id.tv_parent_unit_stronge);
        tv_stronge_value = (TextView) view.findViewById(R.id.tv_stronge_value);
        // Storage sizes are read on a worker thread; only the derived byte counts and percentage
        // cross to the UI thread through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SDCardInfo sdCardInfo = StorageUtil.getSDCardInfo();
                SDCardInfo systemSpaceInfo = StorageUtil.getSystemSpaceInfo(mContext);

                final long maxRom, usedRom;
                // With an SD card, totals and free space of both volumes are summed; otherwise
                // only system space counts. Example: system 32 GB with 8 GB free plus SD 64 GB
                // with 48 GB free gives maxRom 96 GB and usedRom 40 GB.
                if (sdCardInfo != null) {
                    maxRom = sdCardInfo.total + systemSpaceInfo.total;
                    usedRom = maxRom - (sdCardInfo.free + systemSpaceInfo.free);
                } else {
                    maxRom = systemSpaceInfo.total;
                    usedRom = maxRom - systemSpaceInfo.free;
                }
                // Integer division truncates: 40 of 96 gives 4000 / 96 = 41. A maxRom of zero
                // would throw ArithmeticException on this worker thread.
                final int romProgress = (int) (usedRom * 100 / maxRom);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Above 90 percent the number and unit turn red, above 80 orange,
                        // otherwise white; exactly 90 is orange and exactly 80 is white.
                        if (romProgress > 90) {
                            tv_parent_value_stronge.setTextColor(getResources().getColor(R.color.red));
                            tv_parent_unit_stronge.setTextColor(getResources().getColor(R.color.red));
                        } else if (romProgress > 80) {
                            tv_parent_value_stronge.setTextColor(getResources().getColor(R.color.orange));
                            tv_parent_unit_stronge.setTextColor(getResources().getColor(R.color.orange));
                        } else {
                            tv_parent_value_stronge.setTextColor(getResources().getColor(R.color.white));
                            tv_parent_unit_stronge.setTextColor(getResources().getColor(R.color.white));
                        }

                        // With a single value, the animator runs from 0 up to romProgress over 1.6
                        // s, so the gauge and labels count up.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(romProgress);
                        valueAnimator.setDuration(1600);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                tv_parent_value_stronge.setText(value + "");

                                // Mid-animation the byte label is scaled from the animated
                                // percentage, e.g. maxRom 96 GB at value 20 shows 19.2 GB.
                                long size = maxRom * value / 100;
                                apv_stronge.setProgress(value);
                                tv_stronge_value.setText(FormatUtils.formatBytesInByte(size) + "/" + FormatUtils.formatBytesInByte(maxRom));
                            }
                        });

                        valueAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // The end frame shows the exact usedRom instead of a size scaled
                                // from the truncated percentage, so the final label can differ
                                // slightly from the last animated frame.
                                int value = (int) (usedRom * 100 / maxRom);
                                apv_stronge.setProgress(value);
                                tv_parent_value_stronge.setText(value + "");
                                tv_stronge_value.setText(FormatUtils.formatBytesInByte(usedRom) + "/" + FormatUtils.formatBytesInByte(maxRom));
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        valueAnimator.start();

                    }
                });
            }
        }).start();
    }

    /**
     * Called once from initView and again after a boost that freed memory; each call starts a new
     * reading thread and an animator that counts up from zero again.
     */
    private void initMemoryData() {
        tv_parent_value = (TextView) view.findViewById(R.id.tv_parent_value);
        tv_parent_unit = (TextView) view.findViewById(R.id.tv_parent_unit);
        tv_memory_value = (TextView) view.findViewById(R.id.tv_memory_value);
        new Thread(new Runnable() {
            @Override
            public void run() {

                long maxRam = MemoryUtils.getRuntimeTotalMemory();
                long avaliableRam = MemoryUtils.getRuntimeAvailableMemory(mContext);
                // When canBoost is false, a random amount is added to available memory: num is a
                // tenth of total memory in MB, and nextInt(num) + 100 MB is added. Example: 4096
                // MB total gives num 409, so 100 to 508 MB is added. A num of zero would make
                // nextInt throw.
                if (!CleanUtils.canBoost(mContext)) {
                    int num = (int) (MemoryUtils.getRuntimeTotalMemory() / 10 / 1024 / 1024);
                    avaliableRam += ((new Random().nextInt(num) + 100) * 1024 * 1024l);
                }

                long usedRam = maxRam - avaliableRam;
                // Truncating percentage of used over total, e.g. 4 GB total with 1 GB available
                // gives 75.
                final int ramProgress = (int) (usedRam * 100 / maxRam);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ramProgress > 90) {
                            tv_parent_value.setTextColor(mContext.getResources().getColor(R.color.red));
                            tv_parent_unit.setTextColor(mContext.getResources().getColor(R.color.red));
                        } else if (ramProgress > 80) {
                            tv_parent_value.setTextColor(mContext.getResources().getColor(R.color.orange));
                            tv_parent_unit.setTextColor(mContext.getResources().getColor(R.color.orange));
                        } else {
                            tv_parent_value.setTextColor(mContext.getResources().getColor(R.color.white));
                            tv_parent_unit.setTextColor(mContext.getResources().getColor(R.color.white));
                        }

                        // Same count-up as the storage gauge: 0 to ramProgress over 1.6 s, with
                        // labels scaled from maxRam.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(ramProgress);
                        valueAnimator.setDuration(1600);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                tv_parent_value.setText(value + "");

                                long size = maxRam * value / 100;
                                apv_ram.setProgress(value);
                                tv_memory_value.setText(FormatUtils.formatBytesInByte(size) + "/" + FormatUtils.formatBytesInByte(maxRam));
                            }
                        });

                        valueAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The final frame shows the exact usedRam in bytes next to maxRam.
                                int value = (int) (usedRam * 100 / maxRam);
                                apv_ram.setProgress(value);
                                tv_parent_value.setText(value + "");
                                tv_memory_value.setText(FormatUtils.formatBytesInByte(usedRam) + "/" + FormatUtils.formatBytesInByte(maxRam));
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });

                        valueAnimator.start();

                    }
                });
            }
        }).start();
    }

    /**
     * Spin, then ripple, then CleanThread. animing is set here and cleared in onRippleEnd after
     * startClean has set it again, so clicks are accepted once the ripple ends while the worker
     * and result animations continue.
     */
    private void startCleanAnimation() {
        if (animing) {
            return;
        }
        animing = true;
        iv_boost_shortcut_scroll.setVisibility(View.VISIBLE);

        // 2880 degrees is eight full turns in 2 s about the view's center, at constant speed
        // because of the LinearInterpolator.
        RotateAnimation animation = new RotateAnimation(0f, 2880f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(2000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The spinner is hidden 500 ms after it stops, through handler message 1, while
                // the ripple starts at once.
                handler.sendEmptyMessageDelayed(1, 500);
                rippleView.setVisibility(View.VISIBLE);
                rippleView.start(rl_header, new RippleView.OnRippleEndListener() {
                    @Override
                    public void onRippleEnd() {
                        // A new Thread is built for each ripple end, since a Thread object can be
                        // started only once.
                        CleanThread cleanThread = new CleanThread();
                        cleanThread.startClean();

                        rippleView.setVisibility(View.INVISIBLE);
                        rippleView.setStart(false);

                        animing = false;
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv_boost_shortcut_scroll.startAnimation(animation);

    }

    @Override
    public void onClick(View v) {
        // While animing is true, clicks on the boost icon and the navigation entries are ignored.
        if (animing) {
            return;
        }

        switch (v.getId()) {

            case R.id.iv_boost_shortcut:
                startCleanAnimation();
                break;

            case R.id.ll_applock:
                startActivity(new Intent(mContext, AppLockMainActivity.class));
                break;

            case R.id.ll_boost:
                startActivity(new Intent(mContext, MemoryBoostActivity.class));
                break;

            case R.id.ll_clean:
                startActivity(new Intent(mContext, JunkCleanActivity.class));
                break;

            case R.id.ll_cooler:
                startActivity(new Intent(mContext, CpuCoolerActivity.class));
                break;
        }
    }

    /**
     * One-shot worker: startClean runs on the UI thread to show the result panel and start the
     * icon animation, while run does the clean and the timed waits in the background and posts
     * each view change back through runOnUiThread.
     */
    class CleanThread extends Thread {

        /**
         * Bytes reported as freed; zero selects the device-fine message instead of a size.
         */
        private long memorySize;

        public void startClean() {
            // animEnd is reset before the thread starts; a value left true from an earlier run
            // would let run skip its wait for the animation.
            animEnd = false;
            animing = true;
            ll_result.setVisibility(View.VISIBLE);
            startAnim();
            start();
            // These hides run before any runnable the worker posts, because those posts queue
            // behind the current UI-thread work, so the worker's later show is not undone.
            tv_clean_result_1.setVisibility(View.INVISIBLE);
            tv_clean_result_2.setVisibility(View.INVISIBLE);
        }

        public void startAnim() {
            // The first step slides the icon up from below: it starts its bottom plus three
            // heights lower and ends at its laid-out place. Example: bottom 200 px and height 50
            // px start 350 px lower.
            TranslateAnimation animation = new TranslateAnimation(0, 0, iv_clean_result.getBottom() + iv_clean_result.getHeight() * 3, 0);
            animation.setFillAfter(true);
            animation.setDuration(700);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After a 300 ms pause the icon moves up by its bottom, so its bottom edge
                    // reaches the parent's top, overshooting with tension 1.2.
                    TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0, -iv_clean_result.getBottom());
                    animation2.setDuration(600);
                    animation2.setStartOffset(300);
                    animation2.setInterpolator(new AnticipateOvershootInterpolator(1.2f));
                    animation2.setFillAfter(true);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // After 500 ms more the icon slides in from below again, using the
                            // same offsets as the first step.
                            TranslateAnimation animation3 = new TranslateAnimation(0, 0, iv_clean_result.getBottom() + iv_clean_result.getHeight() * 3, 0);
                            animation3.setFillAfter(true);
                            animation3.setDuration(700);
                            animation3.setStartOffset(500);
                            animation3.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The chain takes about 700 + 300 + 600 + 500 + 700 = 2800 ms;
                                    // setting animEnd here lets the worker move past its polling
                                    // loop.
                                    animEnd = true;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            iv_clean_result.startAnimation(animation3);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    iv_clean_result.startAnimation(animation2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            iv_clean_result.startAnimation(animation);
        }

        @Override
        public void run() {
            super.run();
            if (CleanUtils.canBoost(mContext)) {
                // A zero or negative result from KillAllProcess is replaced by the same random
                // amount used in initMemoryData: 100 MB plus up to a tenth of total memory.
                memorySize = CleanUtils.KillAllProcess(mContext);
                if (memorySize <= 0) {
                    int num = (int) (MemoryUtils.getRuntimeTotalMemory() / 10 / 1024 / 1024);
                    memorySize = ((new Random().nextInt(num) + 100) * 1024 * 1024l);

                }
            } else {
                // Zero here leads to the device-fine text in the later UI post.
                memorySize = 0;
            }
            // Posted before the wait, so the freed size appears while the icon is still animating;
            // the second label gets its text but stays hidden.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (memorySize > 0) {
                        tv_clean_result_1.setVisibility(View.VISIBLE);
                        tv_clean_result_1.setMemorySize(memorySize);
                    }
                    tv_clean_result_2.setText("已释放");
                    tv_clean_result_2.setVisibility(View.INVISIBLE);
                }
            });

            // Polls every 100 ms until the UI thread sets animEnd; an interrupt is only printed,
            // so the loop keeps waiting.
            while (!animEnd) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Waits for adAlreay for up to ten rounds of 200 ms, about 2 s, before going on either
            // way.
            int num = 0;
            while (!adAlreay) {
                num++;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (num >= 10) {
                    break;
                }
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Records the boost time, then either hides the size and shows the device-fine
                    // text, or refreshes the memory gauge and adds memorySize to the running
                    // cleaned total.
                    CleanUtils.saveBoostTime(mContext);
                    tv_clean_result_2.setVisibility(View.VISIBLE);
                    if (memorySize == 0) {
                        tv_clean_result_1.setVisibility(View.INVISIBLE);
                        tv_clean_result_2.setText("设备运行良好，请保持~");
                    } else {
                        initMemoryData();
                        CleanHelper.addCleanRubbishSize(mContext, memorySize);
                    }
                }
            });

            // The result stays on screen for 2 s before the panel leaves.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // With no ad ready, or with an ad error, the whole result panel slides out and
                    // is set GONE once the animation ends. Otherwise the info row is hidden and
                    // the ad panel slides in from the bottom, leaving ll_result visible.
                    if (!adAlreay || adError) {
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_bottom_no_alpha);
                        animation.setDuration(350);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ll_result.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        ll_result.startAnimation(animation);
                    } else {
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
                        animation.setDuration(350);
                        animation.setInterpolator(new DecelerateInterpolator());
                        ll_result_info.setVisibility(View.GONE);
                        ll_ad.setVisibility(View.VISIBLE);
                        ll_ad.startAnimation(animation);
                    }

                    // Cleared on the UI thread after the exit choice is made, so the next run
                    // starts with no ad state.
                    adAlreay = false;
                    adError = false;
                    adAniming = false;
                }
            });

        }
    }
}
