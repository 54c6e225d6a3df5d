/*
 * Holds one installed app's display data, size parts and check state. compareTo orders by
 * totalSize only, largest first; codeSize, dataSize and cacheSize play no part in the order.
 */
package com.fenbebex.boost.clean.model;

import android.graphics.drawable.Drawable;

/**
 * 原始app
 *
 */
public class AppInfo implements Comparable<AppInfo> {

	public String appName;
	public String packageName;
	public String codePath;
	public Drawable icon;
	public String versionName;
	public boolean checked;
	public long codeSize;
	public long dataSize;
	public long cacheSize;
	public long totalSize;
	public String size;
	public long installTime;

	@Override
	public int compareTo(AppInfo another) {
		if (this.totalSize > another.totalSize)
			return -1;
		else if (this.totalSize == another.totalSize)
			return 0;
		else
			return 1;
	}
}
