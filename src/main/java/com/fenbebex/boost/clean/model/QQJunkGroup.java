/*
 * One category on the QQ cleanup screen. The int constants tag what the category holds, and the
 * fields carry its files, its sub-items, its sizes, its display text and the activity's child
 * adapter for the sub-items.
 */
package com.fenbebex.boost.clean.model;

import com.fenbebex.boost.clean.activity.QQCleanActivity;

import java.util.ArrayList;
import java.util.List;

public class QQJunkGroup {
    /**
     * 图片
     */
    public static final int type_image = 1;
    /**
     * 音频
     */
    public static final int type_audio = 2;
    /**
     * 视频
     */
    public static final int type_video = 3;
    /**
     * 缓存
     */
    public static final int type_cache = 2001;
    /**
     * 可删除文件
     */
    public static final int type_delete = -1;
    /**
     * 其他
     */
    public static final int type_other = 10000;

    /**
     * files and junkItems both start as empty lists, so callers can add to them at once.
     */
    public List<FileInfo> files = new ArrayList<>();
    public List<QQJunkItem> junkItems = new ArrayList<>();
    public boolean isOpen;
    public boolean showArrow;
    public String title; // 标题
    public long size; // 文件大小
    /**
     * Kept apart from size, so the total and the selected part can differ, for example 500 against
     * 200 when only some items are ticked.
     */
    public long seletedSize; // 选中文件大小
    /**
     * Takes one of the type_ constants above; type_cache is 2001 here, while WechatJunkGroup uses
     * 1001.
     */
    public int type; // 文件种类
    public int icon;// 图标
    public boolean canOpen;
    public String desc;
    public int descColor;

    public QQCleanActivity.QQJunkChildAdapter qqJunkChildAdapter;
}
