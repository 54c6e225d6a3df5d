/*
 * One tool entry: an icon resource, a name and the Intent it launches.
 */
package com.fenbebex.boost.clean.model;

import android.content.Intent;

/**
 * 工具界面数据封装
 *
 */
public class ToolsInfo {
	public int icon;
	public String name;
	public Intent intent;
}
