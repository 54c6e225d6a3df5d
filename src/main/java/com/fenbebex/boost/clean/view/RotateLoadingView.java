/*
 * Draws a spinning loading indicator made of two arcs facing each other on a circle. Each arc is
 * drawn twice: a faint copy offset a few pixels as a shadow, and a colored copy on top. While
 * running is set, onDraw itself moves the arcs and requests the next frame. start and hide scale
 * the view in or out around that loop. onSizeChanged must run before the first draw, because it
 * builds both rectangles and resets the arc length; when not running, a single full ring is drawn
 * instead.
 */
package com.fenbebex.boost.clean.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.fenbebex.boost.clean.utils.DPUtils;

public class RotateLoadingView extends View {

    private Context mContext;
    private Paint mPaint1;
    private Paint mPaint2;
    /**
     * Stroke width in pixels, 3 dp; it also sets how far both rectangles sit inside the view
     * edges.
     */
    private int strokeWidth;
    /**
     * Shadow offset in raw pixels, not dp, added to every side of rectF2 so the shadow arcs sit
     * down and to the right.
     */
    private int shadow;
    private boolean running = false;
    private int speed;
    private RectF rectF1;
    private RectF rectF2;
    /**
     * True while the arcs are lengthening, false while shortening; onDraw flips it at either
     * bound.
     */
    private boolean forward = true;
    private int startAngle = 10;
    /**
     * Kept 180 degrees ahead of startAngle so the two arcs stay on opposite sides of the circle.
     */
    private int oppositeAngle = 190;
    private float sweepAngle;
    private float step;

    public RotateLoadingView(Context context) {
        super(context);
        init(context);
    }

    public RotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotateLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        strokeWidth = DPUtils.dip2px(mContext, 3);
        speed = 10;
        shadow = 2;
        // speed / 4 is integer division, so with speed 10 step is 2.0: arcs lengthen by 2 degrees
        // per frame and shorten by 4.
        step = speed / 4;
        mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint1.setDither(true);
        mPaint1.setStyle(Paint.Style.STROKE);
        mPaint1.setStrokeWidth(strokeWidth);
        mPaint1.setStrokeCap(Paint.Cap.ROUND);
        mPaint1.setColor(0xFFFFFFFF);

        mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint2.setDither(true);
        mPaint2.setStyle(Paint.Style.STROKE);
        mPaint2.setStrokeWidth(strokeWidth);
        mPaint2.setStrokeCap(Paint.Cap.ROUND);
        mPaint2.setColor(0x1A000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (running) {
            // Shadow arcs are drawn first so the colored arcs cover them.
            canvas.drawArc(rectF2, startAngle, sweepAngle, false, mPaint2);
            canvas.drawArc(rectF2, oppositeAngle, sweepAngle, false, mPaint2);
            canvas.drawArc(rectF1, startAngle, sweepAngle, false, mPaint1);
            canvas.drawArc(rectF1, oppositeAngle, sweepAngle, false, mPaint1);

            // Each frame turns both arcs by speed degrees, and wrapping once past 360 keeps the
            // angles small: 355 + 10 = 365 becomes 5.
            startAngle += speed;
            oppositeAngle += speed;
            if (startAngle > 360) {
                startAngle -= 360;
            }
            if (oppositeAngle > 360) {
                oppositeAngle -= 360;
            }

            // the arcs grow slowly and shrink twice as fast
            if (forward) {
                if (sweepAngle < 160) {
                    sweepAngle += step;
                    invalidate();
                }
            } else {
                if (sweepAngle > speed) {
                    sweepAngle -= step * 2;
                    invalidate();
                }
            }

            // Growing from 10 by 2 reaches 160 after 75 frames, then shrinking by 4 heads back
            // toward speed. This check also calls invalidate, so a frame where neither branch
            // above redraws still schedules the next one.
            if (sweepAngle >= 160 || sweepAngle <= speed) {
                forward = !forward;
                invalidate();
            }
        } else {
            // The stopped state shows a plain closed ring in the foreground paint, with no shadow.
            canvas.drawArc(rectF1, 0, 360, false, mPaint1);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Resizing restarts the arc at its shortest length, equal to speed.
        sweepAngle = speed;
        // Insetting by twice the stroke width keeps the round caps inside the view bounds.
        rectF1 = new RectF(strokeWidth * 2, strokeWidth * 2, w - strokeWidth * 2, h - strokeWidth * 2);
        rectF2 = new RectF(strokeWidth * 2 + shadow, strokeWidth * 2 + shadow, w - strokeWidth * 2 + shadow, h - strokeWidth * 2 + shadow);
    }

    public void setLoadingColor(int color) {
        // Only the foreground paint changes; the shadow keeps its fixed translucent black.
        mPaint1.setColor(color);
    }

    /**
     * Pops the view in from zero scale over 300 ms while starting the spin; invalidate kicks off
     * the onDraw loop.
     */
    public void start() {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1f);
        animatorX.setDuration(300);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorY.setDuration(300);
        animatorY.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY);
        set.start();
        running = true;
        invalidate();
    }

    public void stop() {
        // Takes effect at the next draw, which then shows the full ring and requests no further
        // frames.
        running = false;
    }

    /**
     * Shrinks the view to zero scale over 300 ms; spinning continues during the shrink and ends
     * only when the animation finishes.
     */
    public void hide() {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0f);
        animatorX.setDuration(300);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorY.setDuration(300);
        animatorY.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
        invalidate();
    }
}
