/*
 * One entry under a junk category. It starts checked and holds a RubbishEntity and a list of them,
 * plus its text, size and icon bitmap.
 */
package com.fenbebex.boost.clean.model;

import android.graphics.Bitmap;

import java.util.List;

import pelmelix.fg.module.cleanV2.RubbishEntity;

/**
 * JunkGroup的子分组（即RecycleView 二级页显示的item）
 *
 */
public class JunkItem {
    public List<RubbishEntity> rubbishList;
    public RubbishEntity rubbish;
    public boolean isChecked = true;
    public String title;
    public String desc;
    public long size;
    public Bitmap icon;
}
