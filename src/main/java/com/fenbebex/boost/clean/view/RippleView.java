/*
 * Animates a filled circle that grows from the center of a clicked view, then notifies a listener.
 * start records the listener and the center, then animates the radius from 0 to 1.1 times the
 * parent's height over the set duration, invalidating on each frame. onDraw draws the circle only
 * while start is true. The flag is set when an animation begins and is cleared only through
 * setStart, so later start calls are ignored until setStart(false) is called.
 */
package com.fenbebex.boost.clean.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenbebex.boost.clean.R;

public class RippleView extends View {
    /**
     * Defaults apply when no attributes are given; time is the animation duration in milliseconds.
     */
    private int color = 0xff4ba5fd;
    private int time = 400;
    private Paint paint;
    private boolean start;
    private float drawRadius;
    private int centerX;
    private int centerY;
    private View clickView;
    private OnRippleEndListener onRippleEndListener;

    public interface OnRippleEndListener {
        void onRippleEnd();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * paint is created in init, so this can be called any time after construction.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            // Values from XML replace the defaults, and recycle releases the TypedArray.
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.RippleView);
            color = a.getColor(R.styleable.RippleView_ripple_color, 0xff4ba5fd);
            time = a.getColor(R.styleable.RippleView_ripple_duration, 400);
            a.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (start) {
            // The center is the clicked view's center in its parent's coordinates, while drawing
            // uses this view's own coordinates, so the two line up only when this view sits at the
            // parent's origin.
            canvas.drawCircle(centerX, centerY, drawRadius, paint);
            canvas.save();
        }

    }

    /**
     * Passing false hides the circle on the next redraw and lets start run again.
     */
    public void setStart(boolean start) {
        this.start = start;
    }

    public void start(View view, OnRippleEndListener onRippleEndListener) {
        // Ignored while a ripple is active, or after one has ended until the flag is reset.
        if (!start) {
            this.onRippleEndListener = onRippleEndListener;
            clickView = view;
            if (clickView != null) {
                // Example: a view with left 100 and width 60 gives centerX 130.
                centerX = clickView.getLeft() + clickView.getWidth() / 2;
                centerY = clickView.getTop() + clickView.getHeight() / 2;
                ViewGroup parent = (ViewGroup) clickView.getParent();
                if (parent != null) {
                    // Example: a parent 800px high gives a final radius of 880.
                    float max = parent.getHeight() * 1.1f;
                    start = true;
                    // With a single value, ofFloat animates from 0 up to max.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(max);
                    valueAnimator.setDuration(time);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            drawRadius = (float) valueAnimator.getAnimatedValue();
                            // Skips the redraw for the first frame, where the radius is still 0.
                            if (drawRadius > 0) {
                                invalidate();
                            }
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The listener given to start must be non-null here; start stays true,
                            // so the full circle keeps being drawn after this callback.
                            RippleView.this.onRippleEndListener.onRippleEnd();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    valueAnimator.start();
                }
            }
        }
    }
}
