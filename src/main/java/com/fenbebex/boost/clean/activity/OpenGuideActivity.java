/*
 * Shows a short guide screen with a title from the "title" extra and a toggle image that switches
 * on after 2 s. After a 5 s delay, the mask slides up over 2 s and the activity closes with a
 * fade. A tap on ll_layout, the back key or a touch outside the window closes it sooner.
 */
package com.fenbebex.boost.clean.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;

public class OpenGuideActivity extends Activity implements View.OnClickListener {


    private ImageView iv_toggle;
    private TextView tv_title;
    private LinearLayout ll_layout;
    private LinearLayout ll_mask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setFinishOnTouchOutside(true);
        initViewAndEvent();
    }

    public void initViewAndEvent() {

        iv_toggle = (ImageView) findViewById(R.id.iv_toggle);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title"));

        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        ll_layout.setOnClickListener(this);

        ll_mask = (LinearLayout) findViewById(R.id.ll_mask);
        // Moves the mask from its current offset to -500 px, that is, upward.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_mask, "translationY",
                ll_mask.getTranslationY(), -500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                OpenGuideActivity.this.finish();
                OpenGuideActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(2000);
        // Starts only after 5 s, so the toggle switching at 2 s is seen first; the slide ends at 7
        // s.
        animator.setStartDelay(5000);
        animator.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_toggle.setImageResource(R.drawable.ic_toggle_on);
            }
        }, 2000);


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_layout) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same fade as the other exits and consumes the key; other keys get
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
