/*
 * Running-app record that holds only a size and a check flag.
 */
package com.fenbebex.boost.clean.model;

/**
 * 运行中的app
 *
 */
public class ProcessInfo {
	public boolean isChecked;
	public long size;
}
