package com.fenbebex.boost.clean.model;

/**
 * SD卡数据
 *
 */
public class SDCardInfo {
	/**
	 * Both sizes are 0 until they are set. Nothing here keeps free at or below total.
	 */
	public long total; // 总大小
	public long free; // 可用大小
}
