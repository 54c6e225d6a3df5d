/*
 * Custom view that draws a circular progress ring starting at 180 degrees, the left side, with a
 * solid disc inside it. setProgress builds the three paints and asks for a redraw; until it is
 * called, onDraw draws nothing. Each frame draws three layers in order: first the full background
 * circle, then the progress arc sweeping clockwise by 360 × progress / 100, and last the core disc
 * on top of the inner area.
 */
package com.fenbebex.boost.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenbebex.boost.clean.utils.DPUtils;

public class ArcProgressView2 extends View {

    private int progress = 1;

    private Paint paint_bg;
    private Paint paint_blue;
    private Paint paint_blue_core;

    public ArcProgressView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ArcProgressView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressView2(Context context) {
        super(context);
    }

    /**
     * Each call replaces all three paints: 6dp strokes for the track and the arc, and a fill-only
     * paint for the core.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        paint_bg = new Paint();
        paint_bg.setAntiAlias(true);
        paint_bg.setDither(true);
        paint_bg.setStrokeWidth(DPUtils.dip2px(getContext(), 6));
        paint_bg.setColor(0x10000000);
        paint_bg.setStrokeCap(Paint.Cap.ROUND);
        // FILL_AND_STROKE fills the oval as well as stroking its 6dp rim, so the background is a
        // solid disc.
        paint_bg.setStyle(Paint.Style.FILL_AND_STROKE);

        paint_blue = new Paint();
        paint_blue.setAntiAlias(true);
        paint_blue.setDither(true);
        paint_blue.setStrokeWidth(DPUtils.dip2px(getContext(), 6));
        paint_blue.setColor(0xffffffff);
        paint_blue.setStrokeCap(Paint.Cap.ROUND);
        paint_blue.setStyle(Paint.Style.STROKE);

        paint_blue_core = new Paint();
        paint_blue_core.setAntiAlias(true);
        paint_blue_core.setDither(true);
        paint_blue_core.setColor(0xff2565f4);
        paint_blue_core.setStrokeCap(Paint.Cap.ROUND);
        paint_blue_core.setStyle(Paint.Style.FILL);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int translate = DPUtils.dip2px(getContext(), 10) / 2;
        RectF rectF = new RectF(translate, translate, getWidth() - translate, getHeight() - translate);
        if (paint_bg != null) {
            // Example: progress 75 gives a 270-degree sweep, running clockwise from the left and
            // ending at the bottom.
            float fraction = progress / 100f;
            canvas.drawArc(rectF, 180, 360, false, paint_bg);
            canvas.drawArc(rectF, 180, 360 * fraction, false, paint_blue);

            // The 3dp extra inset is half the 6dp stroke, so the core's edge meets the ring's
            // inner edge and the progress ring stays fully visible around it.
            int translate2 = DPUtils.dip2px(getContext(), 3);
            RectF rectF2 = new RectF(translate + translate2, translate + translate2, getWidth() - translate - translate2, getHeight() - translate - translate2);
            // Drawn last so it covers the filled background inside the ring.
            canvas.drawArc(rectF2, 0, 360, false, paint_blue_core);
        }
    }

}
