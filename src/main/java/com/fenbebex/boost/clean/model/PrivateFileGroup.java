/*
 * Groups private files under one title, and getCheckList picks out the selected ones.
 */
package com.fenbebex.boost.clean.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私文件组别的文件集合
 *
 */
public class PrivateFileGroup {
	public List<PrivateFile> files = new ArrayList<>(); // 文件集合
	public String title;
	public boolean isSelected;

	/**
	 * Returns a new list of the files whose isSelected is set, kept in list order; a null files
	 * list yields an empty list instead of an exception.
	 */
	public List<PrivateFile> getCheckList() {
		List<PrivateFile> checkList = new ArrayList<>();
		if(files == null){
			return checkList;
		}
		for (PrivateFile file : files) {
			if (file.isSelected) {
				checkList.add(file);
			}
		}
		return checkList;
	}
}
