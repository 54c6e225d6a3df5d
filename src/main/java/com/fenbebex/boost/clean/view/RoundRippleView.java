/*
 * Draws four white concentric rings around a fixed center that keep expanding and fading, as a
 * ripple. A Handler message with what 1 ticks every 40 ms; each tick grows every ring by one pixel
 * and redraws. stop halts the ticking but leaves the last frame drawn, while onDestroy also blanks
 * the view. The animation starts as soon as the view is constructed.
 */
package com.fenbebex.boost.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.utils.DPUtils;

public class RoundRippleView extends View {

    private Context mContext;
    private Paint paint;
    private int minRadius;
    private int dp24, dp48;
    /**
     * Per-ring extra radius in pixels beyond minRadius, kept below dp48.
     */
    private int[] radius = new int[4];
    /**
     * Per-ring alpha from 0 to 80, derived from the radius on each tick.
     */
    private int[] alphas = new int[4];
    private int cx, cy;
    private boolean start;
    private boolean stop;

    public RoundRippleView(Context context) {
        super(context);
        init(context);
    }

    public RoundRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!stop) {
            for (int i = 0; i < 4; i++) {
                paint.setAlpha(alphas[i]);
                canvas.drawCircle(cx, cy, minRadius + radius[i], paint);
            }
            canvas.save();
        }
    }

    private void init(Context context) {
        mContext = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DPUtils.dip2px(context, 1));

        // Both center coordinates come from the same header height dimension, so the center sits
        // on the diagonal at half that height.
        cx = cy = context.getResources().getDimensionPixelSize(R.dimen.main_header_height) / 2;
        minRadius = DPUtils.dip2px(context, 130) / 2;
        int dp12 = DPUtils.dip2px(context, 12);
        dp48 = DPUtils.dip2px(context, 48);
        dp24 = dp48/2;
        // Staggering by 12 dp spreads the four rings evenly over the 48 dp cycle.
        radius[0] = 0;
        radius[1] = dp12;
        radius[2] = dp12 * 2;
        radius[3] = dp12 * 3;
        start = true;
        // mHandler is a field initializer, which Java runs before the constructor body, so it
        // already exists here.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
    }

    public void stop() {
        mHandler.removeMessages(1);
        start = false;
    }

    public void onDestroy() {
        mHandler.removeMessages(1);
        start = false;
        stop = true;
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // start gates the ticks, so a message still queued after stop does nothing.
            if (msg.what == 1 && start) {
                // each ring grows outward and fades in, then out
                for (int i = 0; i < 4; i++) {
                    radius[i] += 1;
                    // Growth is one pixel at a time from below dp48, so an exact equality check is
                    // enough to wrap a ring back to the center.
                    if (radius[i] == dp48) {
                        radius[i] = 0;
                    }
                    if (radius[i] >= dp24) {
                        // Alpha rises linearly to 80 at dp24 and falls back to 0 at dp48; with
                        // dp48 = 96 px, a radius of 24 or 72 both give 40.
                        alphas[i] = (int) ((dp48 - radius[i]) * 1.0f / dp24 * 80);
                    } else {
                        alphas[i] = (int) (radius[i] * 1.0f / dp24 * 80);
                    }
                }
                invalidate();

                // Removing first keeps only one pending tick even if an extra message reaches
                // handleMessage.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 40);
            }
        }
    };
}
