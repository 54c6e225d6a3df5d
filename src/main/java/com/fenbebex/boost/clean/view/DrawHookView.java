/*
 * Draws an animated completion mark from one clamped progress value. onDraw sweeps a ring
 * clockwise from twelve o'clock, then grows a two-stroke check inside it, splitting the check's
 * share between the short and long strokes. setProgress clamps the value and invalidates, so
 * callers animate the mark just by setting rising values, and all geometry is recomputed from the
 * view's current size on each draw.
 */
package com.fenbebex.boost.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The completion mark. setProgress runs from 0 to 200: the first 100 steps draw the circle, the
 * next 100 draw the check mark inside it.
 */
public class DrawHookView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public DrawHookView(Context context) {
        this(context, null);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 6 dp in pixels, so at density 2 it is 12 px wide.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(200, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        // The stroke is centred on the oval's edge, so taking one stroke width off the shorter
        // side keeps the whole ring inside the view.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        // The sweep is 360 degrees times the progress share: progress 50 gives 180 degrees, and
        // anything past 100 keeps the ring full.
        canvas.drawArc(oval, -90, 360 * Math.min(progress, 100) / 100f, false, paint);
        if (progress <= 100) {
            return;
        }
        // the check: a short stroke down to the bottom point, then a long one up to the right
        float x1 = left + size * 0.27f, y1 = top + size * 0.52f;
        float x2 = left + size * 0.44f, y2 = top + size * 0.68f;
        float x3 = left + size * 0.74f, y3 = top + size * 0.36f;
        // f is the check's share of its 100 steps: progress 135 gives f = 0.35, where the short
        // stroke has just reached the bottom point.
        float f = (progress - 100) / 100f;
        float first = Math.min(f / 0.35f, 1);
        canvas.drawLine(x1, y1, x1 + (x2 - x1) * first, y1 + (y2 - y1) * first, paint);
        if (f > 0.35f) {
            // The long stroke uses the remaining 65 percent: progress 167.5 gives f = 0.675 and
            // second = 0.5, half-way to the right end.
            float second = (f - 0.35f) / 0.65f;
            canvas.drawLine(x2, y2, x2 + (x3 - x2) * second, y2 + (y3 - y2) * second, paint);
        }
    }
}
