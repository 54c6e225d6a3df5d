/*
 * Groups gallery images under one title, and getCheckList picks out the selected ones.
 */
package com.fenbebex.boost.clean.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册组别的图片集合
 *
 */
public class PhotoGroupData {
	public List<PhotoData> photos = new ArrayList<>(); // 图片地址集合
	public String title;
	public boolean isSelected;

	/**
	 * Returns a new list of the photos whose isSelected is set, kept in list order; a null photos
	 * list yields an empty list instead of an exception.
	 */
	public List<PhotoData> getCheckList() {
		List<PhotoData> checkList = new ArrayList<>();
		if(photos == null){
			return checkList;
		}
		for (PhotoData photo : photos) {
			if (photo.isSelected) {
				checkList.add(photo);
			}
		}
		return checkList;
	}
}
