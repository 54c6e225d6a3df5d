/*
 * Holds one app's name, package, selection flag, default flag and icon for the app lock list; it
 * sorts by name, and only the name, package and checked flag pass through a Parcel.
 */
package com.fenbebex.boost.clean.applock.mode;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppLockAppInfo implements Comparable<AppLockAppInfo>, Parcelable {

    public String appname; // 程序名称

    public String packagename; // 程序包名

    public boolean checked; // 是否选中

    public boolean isDefualt; // 判断是不是默认程序

    public Drawable icon;


    /**
     * Reads the fields in the order writeToParcel writes them, and any nonzero byte means checked,
     * so icon and isDefualt come back as null and false.
     */
    public static final Parcelable.Creator<AppLockAppInfo> CREATOR = new Parcelable.Creator<AppLockAppInfo>() {
        public AppLockAppInfo createFromParcel(Parcel source) {
            AppLockAppInfo item = new AppLockAppInfo();
            item.appname = source.readString();
            item.packagename = source.readString();
            item.checked = source.readByte() != 0;
            return item;
        }

        public AppLockAppInfo[] newArray(int size) {
            return new AppLockAppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appname);
        dest.writeString(packagename);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int compareTo(AppLockAppInfo o) {
        // Case-sensitive lexicographic order of appname; a null appname on either side throws
        // NullPointerException.
        return this.appname.compareTo(o.appname);
    }
}
