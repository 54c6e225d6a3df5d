/*
 * Returns a blurred copy of a bitmap. blurBitmapAll reads the pixels into one int array, and
 * boxBlur alternates between that array and a second one of the same size. It blurs across the
 * rows into the buffer, then down the columns back into pixels. clamp and index turn a position
 * along a line into a slot in the row-major array. The source bitmap is never changed, and the
 * context argument is not used.
 */
package com.fenbebex.boost.clean.applock.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java: three passes of a box blur across and down approach a Gaussian blur.
 */
public class FastBlur {

    public static Bitmap blurBitmapAll(Bitmap src, Context context, int radius) {
        // The copy is made before the radius check, so even a radius below 1 returns a new mutable
        // bitmap rather than src itself.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each round ends with its result back in pixels, because the vertical blur writes from
        // buffer into pixels. Three rounds make six one-way blurs in all.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Each pixel of out becomes the mean of the pixels within radius of it in one row (across) or
     * one column (down) of in, edges repeated.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean across) {
        // lines is the number of rows (across) or columns (down), and length is the pixel count of
        // each. A running sum slides along the line, so each pixel costs the same whatever the
        // radius.
        int lines = across ? h : w;
        int length = across ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            // Seeds the sums with the window centred on position 0, repeating the edge pixel. With
            // radius 2 it adds positions 0, 0, 0, 1 and 2.
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[index(line, clamp(i, length), across, w)];
                // The unsigned shift keeps alpha in 0–255 even when the packed int is negative,
                // which it is whenever alpha is 128 or more.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, across, w)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: position i-radius drops out and i+radius+1 comes in,
                // both clamped to the line's ends.
                int leaving = in[index(line, clamp(i - radius, length), across, w)];
                int entering = in[index(line, clamp(i + radius + 1, length), across, w)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, boolean across, int w) {
        // Across, line is the row and i the column. Down, line is the column and i the row.
        return across ? line * w + i : i * w + line;
    }
}
