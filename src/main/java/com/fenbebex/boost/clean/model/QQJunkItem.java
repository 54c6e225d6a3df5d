/*
 * Sub-item of a QQ cleanup category. It starts checked and has its own file list, total and
 * selected sizes, and a groupType int.
 */
package com.fenbebex.boost.clean.model;

import java.util.ArrayList;
import java.util.List;

public class QQJunkItem {
    public boolean isChecked = true; // 是否被选中
    public boolean showArrow;
    public boolean showCheckBox;
    public String title; // 标题
    public List<FileInfo> files = new ArrayList<>(); // 文件集合
    public String desc; // 描述
    public int groupType;
    public long size; // 文件大小
    public long seletedSize; // 选中文件大小
}
