/*
 * Shows a byte size as a count-up animation: the number climbs from 0 to its final value over
 * three seconds while the unit suffix stays fixed.
 */
package com.fenbebex.boost.clean.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.fenbebex.boost.clean.utils.FormatUtils;

public class SizeTextView extends AppCompatTextView {
    public SizeTextView(Context context) {
        super(context);
    }

    public SizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMemorySize(long size) {
        // The formatted string is expected as an integer, then "##", then the suffix; a missing
        // separator or a non-integer number part makes the next lines throw.
        String sizeStr = FormatUtils.formatBytesInByte3(size);
        String[] sizeParts = sizeStr.split("##");
        final int finalIntSize = Integer.parseInt(sizeParts[0]);
        final String finalStrSuffix = sizeParts[1];

        setText("0" + finalStrSuffix);
        // Counts up to 30 steps over 3000 ms.
        ValueAnimator animator = ValueAnimator.ofInt(30);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int step = (Integer) animation.getAnimatedValue();
                // Multiplying before dividing keeps integer precision: a value of 600 at step 15
                // shows 15 * 600 / 30 = 300.
                setText(step * finalIntSize / 30 + finalStrSuffix);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends the animation on the exact final value with its suffix.
                setText(finalIntSize + finalStrSuffix);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
