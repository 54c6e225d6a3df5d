/*
 * Turns a Drawable into a Bitmap, handing back a BitmapDrawable's own bitmap and otherwise drawing
 * the drawable onto a new ARGB_8888 canvas.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    /**
     * The drawable as a bitmap at its own size (48 dp when it has none), or null for no drawable.
     */
    public static Bitmap drawable2Bitmap(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // This returns the drawable's own bitmap, not a copy, so changing or recycling it affects
        // the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int fallback = DPUtils.dip2px(context, 48);
        // Drawables without an intrinsic size, such as colors, report -1 and take the 48 dp side.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap, or draw paints at whatever bounds the drawable had
        // before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
