/*
 * Animates a list of FallObject flakes. start() posts a Runnable that invalidates the view and
 * reposts itself every FRAME_DELAY ms while running stays true, and each resulting onDraw moves
 * and draws every flake by one step. stop() clears the flag and drops the pending frame. When the
 * view's size changes, the flakes are spread over the new area again.
 */
package com.fenbebex.boost.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws falling objects (the cooler's snow), a frame about every 16 ms between start() and stop().
 */
public class FallingView extends View {
    private static final long FRAME_DELAY = 16;

    private final List<FallObject> fallObjects = new ArrayList<>();
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                invalidate();
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public FallingView(Context context) {
        super(context);
    }

    public FallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds num flakes of this kind, spread over the view.
     */
    public void addFallObject(FallObject fallObject, int num) {
        for (int i = 0; i < num; i++) {
            // Each copy is placed against the current size, which is 0 x 0 before layout.
            // onSizeChanged then spreads the flakes over the real area.
            fallObjects.add(fallObject.copy(getWidth(), getHeight()));
        }
    }

    public void start() {
        running = true;
        // Dropping any pending frame first keeps repeated start() calls from running two frame
        // loops at once.
        removeCallbacks(frame);
        post(frame);
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (FallObject fallObject : fallObjects) {
            fallObject.place(w, h, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While stopped, no flake is drawn or moved, so the flakes resume where they were.
        if (!running) {
            return;
        }
        for (FallObject fallObject : fallObjects) {
            fallObject.drawAndMove(canvas, getWidth(), getHeight());
        }
    }
}
