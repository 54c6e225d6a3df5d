/*
 * Custom view that draws a 250-degree gauge starting at 145 degrees: a full background track plus
 * a foreground arc whose sweep grows with a 0–100 progress value. The paints are only created in
 * setProgress, and onDraw skips drawing while they are null. As a result, the view stays blank
 * until setProgress is first called.
 */
package com.fenbebex.boost.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenbebex.boost.clean.utils.DPUtils;

public class ArcProgressView extends View {

    /**
     * Percentage of the track: 100 fills the full 250 degrees. Values outside 0–100 are used as
     * they are.
     */
    private int progress = 1;

    private Paint paint_bg;
    private Paint paint_blue;

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressView(Context context) {
        super(context);
    }

    /**
     * Every call rebuilds both paints with a 3dp round-capped stroke, then invalidates so onDraw
     * runs with the new value.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        paint_bg = new Paint();
        paint_bg.setAntiAlias(true);
        paint_bg.setDither(true);
        paint_bg.setStrokeWidth(DPUtils.dip2px(getContext(), 3));
        paint_bg.setColor(0x75ffffff);
        paint_bg.setStrokeCap(Paint.Cap.ROUND);
        paint_bg.setStyle(Paint.Style.STROKE);

        paint_blue = new Paint();
        paint_blue.setAntiAlias(true);
        paint_blue.setDither(true);
        paint_blue.setStrokeWidth(DPUtils.dip2px(getContext(), 3));
        paint_blue.setColor(0xffffffff);
        paint_blue.setStrokeCap(Paint.Cap.ROUND);
        paint_blue.setStyle(Paint.Style.STROKE);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half of 10dp on each side so the 3dp stroke isn't clipped at the
        // edge; at density 2, 10dp is 20px, giving a 10px inset.
        int translate = DPUtils.dip2px(getContext(), 10) / 2;
        RectF rectF = new RectF(translate, translate, getWidth() - translate, getHeight() - translate);
        if (paint_bg != null) {
            // Example: progress 40 gives 0.4, a sweep of 100 of the 250 degrees.
            float fraction = progress / 100f;
            canvas.drawArc(rectF, 145, 250, false, paint_bg);
            canvas.drawArc(rectF, 145, 250 * fraction, false, paint_blue);
        }
    }

}
