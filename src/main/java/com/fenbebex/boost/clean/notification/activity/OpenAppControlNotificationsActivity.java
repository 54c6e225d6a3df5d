/*
 * Shows the notification-clean guide screen and, when the clean-all button is tapped, slides the
 * guide panel off the right edge of the screen over one second. When that slide ends, it opens
 * NotificationCleanCompleteActivity with a fade and closes itself. The animator is built in
 * onCreate and only started from onClick, so the button must not be tapped before onCreate has
 * finished.
 */
package com.fenbebex.boost.clean.notification.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.utils.BannerUtils;

/**
 * The guide layout gives a one-step flow: a single button press leads straight to the completion
 * screen.
 */
public class OpenAppControlNotificationsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Built once in onCreate and reused by every tap, so a second tap restarts the same slide.
     */
    private ObjectAnimator animator;
    private LinearLayout ll_junk_clean_guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_app_control_notifications);
        BannerUtils.setTitle(this, R.string.tools_notify_clean);

        // The screen width in pixels is the end point of the slide, so the panel moves fully out
        // of view.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // ll_junk_clean_guide must already be assigned here because its current translationX is
        // read as the start value; initViewAndEvent is where it is looked up. On a 1080-pixel-wide
        // screen with translationX 0, the panel moves from 0 to 1080.
        animator = ObjectAnimator.ofFloat(ll_junk_clean_guide, "translationX", ll_junk_clean_guide.getTranslationX(), width);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Bundle bundle = new Bundle();
                // The count is passed as the string "1", not an int, so the receiver must read it
                // with getString.
                bundle.putString("notificationcount", "1");
                Intent intent = new Intent(OpenAppControlNotificationsActivity.this, NotificationCleanCompleteActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                OpenAppControlNotificationsActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing here removes this screen from the back stack, so Back from the
                // completion screen does not return to the guide.
                finish();
            }
        });
        animator.setDuration(1000);
    }

    @Override
    public void initViewAndEvent() {
        ll_junk_clean_guide = (LinearLayout) findViewById(R.id.ll_junk_clean_guide);
        findViewById(R.id.btn_clean_all).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_clean_all is registered with this listener, so other ids fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.btn_clean_all:
                animator.start();
                break;
        }
    }
}
