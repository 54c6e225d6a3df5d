/*
 * Holds one package archive's display data and check state. compareTo orders by totalSize alone,
 * largest first, and ignores the text field size.
 */
package com.fenbebex.boost.clean.model;

import android.graphics.drawable.Drawable;

/**
 * 原始apk
 *
 */
public class ApkInfo implements Comparable<ApkInfo> {

    public String appName;
    public String packageName;
    public String codePath;
    public String versionName;
    public String size;
    public long time;
    public Drawable icon;
    public String tips;
    public boolean checked;
    public long totalSize;

    @Override
    public int compareTo(ApkInfo another) {
        // A larger totalSize returns -1, so 300 against 100 gives -1 and the 300 entry sorts
        // first; equal sizes tie at 0.
        if (this.totalSize > another.totalSize)
            return -1;
        else if (this.totalSize == another.totalSize)
            return 0;
        else
            return 1;
    }
}
