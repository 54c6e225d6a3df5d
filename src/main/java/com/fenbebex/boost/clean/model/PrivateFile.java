package com.fenbebex.boost.clean.model;

/**
 * 隐私文件（一个文件）
 *
 */
public class PrivateFile {
	public int id;// 文件id
	public String group; //文件所属组名
	public int type; // 文件类型
	public String oldPath; // 原路径
	public String nowPath; // 隐藏后路径
	public String suffix;// 文件后缀
	public boolean isSelected; // 是否被选中
	/**
	 * thumb starts as an empty string rather than null. Reads before it is set get "".
	 */
	public String thumb = ""; // 缩略图地址
}
