/*
 * One settings row: icon, text, value, an Intent to launch, and flags for a divider, a red dot and
 * an arrow; the arrow is shown by default.
 */
package com.fenbebex.boost.clean.model;

import android.content.Intent;

/**
 * 设置界面数据封装
 *
 */
public class SettingsInfo {
	public int icon;
	public String name;
	public String remind;
	public String value;
	public Intent intent;
	public boolean showBigLine;
	public boolean showRedPoint;
	public boolean showArrow = true;
}
