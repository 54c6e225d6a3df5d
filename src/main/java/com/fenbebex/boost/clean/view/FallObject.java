package com.fenbebex.boost.clean.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * One kind of falling object (a snowflake): its drawable, fall speed, size and sideways wind, in
 * pixels and pixels per frame. FallingView makes each flake as a copy placed at random.
 */
public class FallObject {
    private static final Random random = new Random();

    private final Builder builder;
    private final int speed;
    private final int width;
    private final int height;
    private float wind;
    private float x;
    private float y;

    private FallObject(Builder builder) {
        this.builder = builder;
        speed = builder.randomSpeed ? builder.speed / 2 + random.nextInt(builder.speed / 2 + 1) + 1 : builder.speed;
        float scale = builder.randomSize ? 0.5f + random.nextFloat() / 2 : 1f;
        width = Math.max(1, (int) (builder.width * scale));
        height = Math.max(1, (int) (builder.height * scale));
        wind = builder.randomWind ? (random.nextFloat() * 2 - 1) * builder.wind : builder.wind;
    }

    /**
     * A new flake of this kind at a random place in a parentWidth x parentHeight area.
     */
    FallObject copy(int parentWidth, int parentHeight) {
        FallObject fallObject = new FallObject(builder);
        fallObject.place(parentWidth, parentHeight, true);
        return fallObject;
    }

    void place(int parentWidth, int parentHeight, boolean anyHeight) {
        x = random.nextInt(Math.max(1, parentWidth));
        y = anyHeight ? random.nextInt(Math.max(1, parentHeight)) - height : -height;
    }

    /**
     * Moves one frame and draws; a flake that left the area starts again at the top.
     */
    void drawAndMove(Canvas canvas, int parentWidth, int parentHeight) {
        y += speed;
        if (builder.windChange) {
            wind += (random.nextFloat() - 0.5f) / 2;
            wind = Math.max(-builder.wind, Math.min(builder.wind, wind));
        }
        x += wind;
        if (y > parentHeight || x < -width || x > parentWidth) {
            place(parentWidth, parentHeight, false);
        }
        builder.drawable.setBounds((int) x, (int) y, (int) x + width, (int) y + height);
        builder.drawable.draw(canvas);
    }

    public static class Builder {
        private final Drawable drawable;
        private int speed = 10;
        private boolean randomSpeed;
        private int width;
        private int height;
        private boolean randomSize;
        private int wind;
        private boolean randomWind;
        private boolean windChange;

        public Builder(Drawable drawable) {
            this.drawable = drawable;
            width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 20;
            height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 20;
        }

        /**
         * Pixels per frame; with randomSpeed each flake falls at between half and all of it.
         */
        public Builder setSpeed(int speed, boolean randomSpeed) {
            this.speed = Math.max(1, speed);
            this.randomSpeed = randomSpeed;
            return this;
        }

        /**
         * Pixels; with randomSize each flake is scaled to between half and all of it.
         */
        public Builder setSize(int width, int height, boolean randomSize) {
            this.width = width;
            this.height = height;
            this.randomSize = randomSize;
            return this;
        }

        /**
         * Sideways pixels per frame at most; randomWind picks each flake's drift and direction,
         * windChange lets the drift wander from frame to frame.
         */
        public Builder setWind(int level, boolean randomWind, boolean windChange) {
            this.wind = Math.abs(level);
            this.randomWind = randomWind;
            this.windChange = windChange;
            return this;
        }

        public FallObject build() {
            return new FallObject(this);
        }
    }
}
