/*
 * One required permission: type is one of the constants below, and grant records whether it is
 * granted.
 */
package com.fenbebex.boost.clean.applock.mode;

public class CheckoutInfo {
    public static final int type_accessibility = 0; //辅助功能
    public static final int type_alert_window = 1;//悬浮窗
    public static final int type_package_usage = 2;//使用情况
    public int type;

    public String name;
    public String desc;
    public boolean grant;//是否授权

}
