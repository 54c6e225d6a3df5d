/*
 * Lists saved photos from the app's external "img" folder as PhotoInfo items, each with its path,
 * a formatted time taken from the file name and a new-or-old flag; a shared instance comes from
 * newInstants.
 */
package com.fenbebex.boost.clean.applock.mode;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenbebex.boost.clean.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片的bean
 */


public class PhotoInfo {
    public static PhotoInfo photoInfo;
    public Bitmap bitmap;
    public String time;
    public String path;
    public boolean isnew;

    /**
     * Creates the single static instance on the first call and returns that same instance on later
     * calls.
     */
    public static PhotoInfo newInstants() {
        if (photoInfo == null) {
            photoInfo = new PhotoInfo();
        }
        return photoInfo;
    }

    /**
     * 读取已保存的照片，并返回列表
     */
    public ArrayList<PhotoInfo> getPhoto(Context context, boolean getPathAndTime) {
        ArrayList<PhotoInfo> photoList = new ArrayList<>();
        File parentFile = context.getExternalFilesDir("img");
        // Returns an empty list when the folder is unavailable, missing or empty.
        if (parentFile != null && parentFile.exists() && parentFile.listFiles().length > 0) {
            File[] files = parentFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                File bitmapFile = files[i];
                if (bitmapFile.isFile() && bitmapFile.getName().endsWith(".data")) {//获取时间
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.path = bitmapFile.getAbsolutePath();
                    // Takes the file name between the last slash and the last dot, so
                    // "/x/img/old123.data" gives "old123".
                    String name = photoInfo.path.substring(photoInfo.path.lastIndexOf("/") + 1, photoInfo.path.lastIndexOf("."));
                    // Names containing "old" are marked not new and lose their first three
                    // characters, so "old123" becomes "123"; what remains must parse as a long, or
                    // Long.parseLong throws NumberFormatException.
                    if (name.contains("old")) {
                        photoInfo.isnew = false;
                        name = name.substring(3);
                    } else {
                        photoInfo.isnew = true;
                    }
                    photoInfo.time = DateUtils.parseLongTime(Long.parseLong(name));
                    photoList.add(photoInfo);
                }
            }
        }

        return photoList;
    }


}
