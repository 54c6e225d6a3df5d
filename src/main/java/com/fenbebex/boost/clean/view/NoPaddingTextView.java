/*
 * FontTextView that removes the font's extra top and bottom spacing at construction. It turns off
 * font padding and applies negative vertical padding worked out from a measured height. Only the
 * two constructors that take attributes run this adjustment.
 */
package com.fenbebex.boost.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class NoPaddingTextView extends FontTextView {

    public NoPaddingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        //去除 文字顶部和底部的padding
        setGravity(Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
        // Measures with no constraints while still in the constructor, so the height reflects the
        // text and size set by the superclass at that point.
        int height = getViewHeight(this);
        int h = (int) getTextSize() + 1;
        int padding = (int) (height - getTextSize());
        // Example: height 20 and text size 16 give h = 17, which is odd, so padding 4 becomes −3
        // at top and bottom; the full difference is used only when both height and h are even.
        if (height % 2 == 0 && h % 2 == 0) {
            setPadding(0, -padding, 0, -padding);
        } else {
            setPadding(0, -(padding - 1), 0, -(padding - 1));
        }
    }
   

    /**
     * UNSPECIFIED in both directions lets the view report its natural size, which replaces any
     * earlier measured size.
     */
    public static int getViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
