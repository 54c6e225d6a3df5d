/*
 * Holds one captured notification for display and storage. compareTo orders newer post times
 * first: with times 200 and 100, the entry at 200 sorts ahead.
 */
package com.fenbebex.boost.clean.notification.model;

import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

//每一个App最近最近的第一条通知信息
public class NotificationChild implements Comparable<NotificationChild> {
    public String packageName ;
    public String title ;
    public String content ;
    public long time ;
    public String tag ; //通知标签
    public int id ;
    public String key ; //api21以上的一个标识
    public String date ;
    public Drawable icon ;
    public boolean isClearable ;//是否可清除
    public StatusBarNotification statusBarNotification ;
    /**
     * Compares instead of subtracting, so long differences cannot overflow an int. Equal times
     * give 0.
     */
    @Override
    public int compareTo(NotificationChild o) {
        if (this.time == o.time) {
            return 0 ;
        }
        return time >o.time ? -1 : 1;
    }
}
