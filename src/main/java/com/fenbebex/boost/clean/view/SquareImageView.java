/*
 * Image view measured with its width spec in both directions, so its height follows its width.
 */
package com.fenbebex.boost.clean.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // the width spec is used for both dimensions to keep the view square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded; with a width measured exactly at 120 px, 120 px
        // is also passed as the height limit.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
