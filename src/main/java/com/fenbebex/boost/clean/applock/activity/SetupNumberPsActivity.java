/*
 * Sets a four-digit numeric unlock code by asking for it twice. Taps on keypad grid positions 0 to
 * 11 fill four digit slots in order. currentNumber points at the next slot, and currentSetup tells
 * the first round from the confirmation. A completed first round is kept in firstPs and the slots
 * clear after a short delay. A matching second round saves the code under "lock_key_number" and
 * returns result 1000; a mismatch plays a two-part shake, blocks taps through isStartAnimation,
 * and restarts from the first round.
 */
package com.fenbebex.boost.clean.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.adapter.NumberPsAdapter;
import com.fenbebex.boost.clean.applock.mode.NumberInfo;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;

import java.util.ArrayList;

public class SetupNumberPsActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SetupNumberPsActivity";
    private GridView gv_input_number;
    private TextView tv_progress_setuptips;
    private LinearLayout ll_input_show_numer;
    private TextView iv_number1;
    private TextView iv_number2;
    private TextView iv_number3;
    private TextView iv_number4;
    /**
     * Code entered in the first round, e.g. "1230"; the second round is compared with it.
     */
    private String firstPs = "";
    /**
     * 1 for the first entry, 2 for the confirmation entry.
     */
    private int currentSetup = 1;
    /**
     * Next slot to fill, from 1 to 4; the slots before it hold digits, so 3 means two digits have
     * been entered.
     */
    private int currentNumber = 1;
    /**
     * Second shake animation, kept in a field so a new error can cancel one that is still running.
     */
    private TranslateAnimation translationX;
    /**
     * True while the error shake plays; onItemClick ignores every tap until inputErroHandler
     * clears it.
     */
    boolean isStartAnimation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_lock_number_setup);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initViewAndEvent() {
        gv_input_number = (GridView) findViewById(R.id.gv_input_number);
        ll_input_show_numer = (LinearLayout) findViewById(R.id.ll_input_show_numer);
        iv_number1 = (TextView) findViewById(R.id.iv_number1);
        iv_number2 = (TextView) findViewById(R.id.iv_number2);
        iv_number3 = (TextView) findViewById(R.id.iv_number3);
        iv_number4 = (TextView) findViewById(R.id.iv_number4);
        tv_progress_setuptips = (TextView) findViewById(R.id.tv_progress_setuptips);
        tv_progress_setuptips.setText(R.string.applock_number_pw_setup1_tips);
        ArrayList<NumberInfo> numberInfos = new NumberInfo().getNumberList();
        NumberPsAdapter numberPsAdapter = new NumberPsAdapter(mContext, numberInfos, false);
        gv_input_number.setAdapter(numberPsAdapter);
        gv_input_number.setOnItemClickListener(this);
    }

    /**
     * Joins the four slot texts, e.g. slots "1", "2", "3", "0" give "1230"; empty slots add
     * nothing, so a partial entry yields a shorter string.
     */
    private String getCurrentPs() {
        return iv_number1.getText().toString().trim() + iv_number2.getText().toString().trim() +
                iv_number3.getText().toString().trim() + iv_number4.getText().toString().trim();
    }

    /**
     * Shows the hint for the current round, clears all four slots with default icons, and points
     * currentNumber back at slot 1; callers set currentSetup first so the right hint appears.
     */
    private void resetPs() {
        if (currentSetup == 1) {
            tv_progress_setuptips.setText(R.string.applock_number_pw_setup1_tips);
        } else {
            tv_progress_setuptips.setText(R.string.applock_number_pw_setup2_tips);
        }
        iv_number1.setText("");
        iv_number2.setText("");
        iv_number3.setText("");
        iv_number4.setText("");
        iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        currentNumber = 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isStartAnimation) {
            return;
        }
        // Positions 0 to 8 are keys 1 to 9 and position 10 is 0, e.g. position 4 gives "5";
        // position 9 adds nothing, and position 11 is handled as delete below.
        if (position < 9 || (position == 10)) {
            String current_number_string = String.valueOf(position == 10 ? 0 : position + 1);
            if (currentNumber == 1) {
                iv_number1.setText(current_number_string);
                iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
                currentNumber = 2;
            } else if (currentNumber == 2) {
                iv_number2.setText(current_number_string);
                currentNumber = 3;
                iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
            } else if (currentNumber == 3) {
                currentNumber = 4;
                iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
                iv_number3.setText(current_number_string);
            } else if (currentNumber == 4) {
                // The fourth digit wraps currentNumber back to 1 before the round is evaluated.
                currentNumber = 1;
                iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
                iv_number4.setText(current_number_string);
                if (currentSetup == 1) {
                    firstPs = getCurrentPs();
                    // The 100 ms delay lets the fourth filled slot show before the slots clear for
                    // the confirmation round.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentSetup = 2;
                            resetPs();
                        }
                    }, 100);
                } else {
                    String currentPs = getCurrentPs();
                    // Only an exact match of all four digits saves the code; result 1000 with
                    // isSuccess is what LostPswInputEmailActivity treats as success.
                    if (firstPs.equals(currentPs)) {
                        AppLockConfigUtils.setString(mContext, "lock_key_number", currentPs);
                        Intent intent = new Intent();
                        intent.putExtra("isSuccess", true);
                        setResult(1000, intent);
                        finish();
                    } else {
                        inputErroAnimation();
                    }

                }
            }
        }

        // Delete clears the slot just before currentNumber and steps back one. At currentNumber 1
        // there is nothing to remove, which includes the moment right after a fourth digit.
        if (position == 11) {
            if (currentNumber == 5) {
                currentNumber = 4;
                iv_number4.setText("");
                iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_default);
            } else if (currentNumber == 4) {
                iv_number3.setText("");
                currentNumber = 3;
                iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_default);
            } else if (currentNumber == 3) {
                currentNumber = 2;
                iv_number2.setText("");
                iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_default);
            } else if (currentNumber == 2) {
                currentNumber = 1;
                iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_default);
                iv_number1.setText("");
            }

        }
    }

    /**
     * Runs after the shake ends: it returns to the first round so firstPs is replaced on the next
     * entry, clears the slots, and unblocks input.
     */
    private void inputErroHandler() {
        currentSetup = 1;
        resetPs();
        isStartAnimation = false;
    }

    /**
     * Input is blocked and the slot icons are reset before the shake. The first animation's end
     * starts the second, and the second's end calls inputErroHandler; both resources must load as
     * TranslateAnimation or the casts fail.
     */
    private void inputErroAnimation() {
        isStartAnimation = true;
        iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        if (translationX != null) {
            translationX.cancel();
        }
        TranslateAnimation translationX1 = (TranslateAnimation) AnimationUtils.
                loadAnimation(mContext, R.anim.applock_set_num_psw_erro1);
        translationX = (TranslateAnimation) AnimationUtils.
                loadAnimation(mContext, R.anim.applock_set_num_psw_erro2);
        ll_input_show_numer.startAnimation(translationX1);
        translationX1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_input_show_numer.startAnimation(translationX);
                translationX.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        inputErroHandler();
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
}
