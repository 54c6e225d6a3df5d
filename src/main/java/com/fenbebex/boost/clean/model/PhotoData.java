/*
 * Serializable record of one gallery image: its id, its paths, its size, its modification time,
 * its group name and its selection flag.
 */
package com.fenbebex.boost.clean.model;

import java.io.Serializable;

/**
 * 相册文件级别的图片（一张图片）
 *
 */
public class PhotoData implements Serializable{
	public long id;// 图片id
	public long lastModified;
	public String path; // 原图路径
	public long size;
	public String thumb = ""; // 缩略图路径
	public String group; //图片所属组名
	public boolean isSelected; // 是否被选中
}
