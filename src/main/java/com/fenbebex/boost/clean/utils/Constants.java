/*
 * Holds fixed app settings and the folder layout under external storage, plus a stored switch for
 * showing ads.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;
import android.os.Environment;

public class Constants {

    // 记录广告状态
    public static boolean isShowAd(Context context) {
        // Reads the ad_display flag, falling back to SHOW_AD when setShowAd has never stored one.
        return ConfigUtils.getBoolean(context, "ad_display", SHOW_AD);
    }

    public static void setShowAd(Context context, boolean showAd) {
        ConfigUtils.setBoolean(context, "ad_display", showAd);
    }


    //充电弹窗开关(本地配置)
    public static final boolean showChargScreen = true;
    //广告配置
    public static final boolean SHOW_AD = true;
    public static final String APP_DIR_NAME = ".appclean";// 外部存储下的应用目录
    
    /**
     * Computed once when the class loads, and ends with a slash. Each path below is FILEPATH plus
     * a folder name and another trailing slash, for example the base followed by download/.
     */
    public static final String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+APP_DIR_NAME+"/";

    public static final String DOWNLOAD_PATH = FILEPATH + "download/";

    public static final String IMAGECACHE_PATH = FILEPATH +"imagecache/";

    public static final String BACKUP_PATH = FILEPATH +"backup/";
    
    public static final String DB_PATH = FILEPATH +"db/";

    public static final String PRIVATE_PATH = FILEPATH +"private/";
    
    public static final String ACTION_UPDATE_CLEAN_SIZE = "ACTION_UPDATE_CLEAN_SIZE";
    public static final String nomedia=".nomedia";
    
    public static final String privacyUrl = "http://www.cleaner.example/privacy.html";
    
    public static final String agreementUrl = "http://www.cleaner.example/user.html";
    

}
