/*
 * Draws a circular progress ring: a light full circle with a darker arc over it, whose length is
 * the progress taken as a percentage of 360 degrees. Nothing is drawn until setProgress has been
 * called once, because the paints are only created there.
 */
package com.fenbebex.boost.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenbebex.boost.clean.utils.DPUtils;

public class RoundProgressView extends View {

    /**
     * Percent value; 100 gives a full circle.
     */
    private int progress = 1;
    private Paint paint_bg;
    private Paint paint_blue;

    public RoundProgressView(Context context) {
        super(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int progress) {
        this.progress = progress;

        // Paints are recreated on every call; onDraw uses a non-null paint_bg as the sign that
        // setProgress has run.
        paint_bg = new Paint();
        paint_bg.setAntiAlias(true);
        paint_bg.setDither(true);
        paint_bg.setStrokeWidth(DPUtils.dip2px(getContext(), 5.0f));
        paint_bg.setColor(0xFF77C3E6);
        paint_bg.setStyle(Paint.Style.STROKE);

        paint_blue = new Paint();
        paint_blue.setAntiAlias(true);
        paint_blue.setDither(true);
        paint_blue.setStrokeWidth(DPUtils.dip2px(getContext(), 5.0f));
        paint_blue.setColor(0xFF1074D2);
        paint_blue.setStrokeCap(Paint.Cap.ROUND);
        paint_blue.setStyle(Paint.Style.STROKE);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int strokeWidth = DPUtils.dip2px(getContext(), 7.0f);
        // Inset by half of a 7 dp width so the 5 dp strokes stay inside the view.
        RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        if (paint_bg != null) {
            // For example, progress 25 gives 25 / 100 * 360 = 90 degrees.
            float angle = ((float) progress) / 100f * 360.0f;

            canvas.drawArc(rectF, 0, 360, false, paint_bg);
            // Starting at -90 puts the arc's start at the top, and it sweeps clockwise.
            canvas.drawArc(rectF, -90, angle, false, paint_blue);
        }
    }
}
