/*
 * Top-level junk category with a title, an icon, total and selected sizes, its child items and the
 * child adapter that shows them. It starts checked.
 */
package com.fenbebex.boost.clean.model;

import com.fenbebex.boost.clean.activity.JunkCleanActivity;

import java.util.List;

/**
 * 垃圾大分组（即RecycleView 首页显示的item）
 *
 */
public class JunkGroup {
    public List<JunkItem> junkItems;
    public boolean isChecked = true;
    public boolean isOpen;
    public String title;
    public int icon;
    public long size;
    public long seletedSize;
    public JunkCleanActivity.JunkChildAdapter junkChildAdapter;
}
