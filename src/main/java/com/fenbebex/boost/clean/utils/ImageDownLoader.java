package com.fenbebex.boost.clean.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * One in-memory cache of bitmaps for the whole process (the app lock keeps its blurred icons here,
 * keyed by package name), holding up to an eighth of the heap and dropping the least recently used.
 */
public class ImageDownLoader {
    private static ImageDownLoader instance;
    private final LruCache<String, Bitmap> memoryCache;

    private ImageDownLoader() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageDownLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownLoader();
        }
        return instance;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }
}
