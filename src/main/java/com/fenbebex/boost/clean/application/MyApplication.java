/*
 * Android application object that runs startup setup: it reads the distribution channel from
 * manifest meta-data, starts the analytics SDK with it, starts the PELMELIX context bound to
 * CleanSecureService, refreshes the rubbish database and sets up the discovery SDK with a no-ad
 * network. It also holds process-wide shared state: a small typeface cache and a photo list.
 */
package com.fenbebex.boost.clean.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.util.LruCache;

import com.fenbebex.boost.clean.applock.mode.PhotoInfo;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.service.CleanSecureService;
import com.fenbebex.boost.clean.utils.DLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import adcache.DiscoverySdk;
import adcache.NoAdNetwork;
import pelmelix.common.ITMSApplicaionConfig;
import pelmelix.common.PELMELIXContext;

public class MyApplication extends Application {
    public static MyApplication instance;
    public boolean isOpenFlight;
    private String channel = "market";
    /**
     * LruCache does not override sizeOf here, so the size 6 counts entries: at most six typefaces
     * are kept.
     */
    public LruCache<String, Typeface> typefaceCache = new LruCache<>(6);

    private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

    public void setPhotoList(ArrayList<PhotoInfo> photoList) {
        // Stores the caller's list reference, so later changes to that list are seen through
        // getPhotoList.
        this.photoList = photoList;
    }

    public ArrayList<PhotoInfo> getPhotoList() {
        return photoList;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PELMELIXContext.setPELMELIXLogEnable(DLog.EnableLog);
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the package lookup throws, channel keeps its "market" default.
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
            DLog.v("MyApplication", "channel=" + channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs after the channel read so that analytics receives the resolved channel.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);

        // *** set page collection mode of Umeng SDK, Auto.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        boolean initResult = PELMELIXContext.init(this, CleanSecureService.class, new ITMSApplicaionConfig() {

            @Override
            public HashMap<String, String> config(Map<String, String> oringinConfigs) {
                // Passes the original settings through unchanged as a new HashMap.
                return new HashMap<>(oringinConfigs);
            }

        });
        DLog.d("MyApplication", "PELMELIX init result: " + initResult);
        CleanHelper.updateRubbishDB(this);
        DiscoverySdk.init(this);
        DiscoverySdk.getInstance().setNetwork(new NoAdNetwork());
        // Assigned last, so getInstance returns null until onCreate has finished.
        instance = this;
    }

    public String getChannel() {
        return channel;
    }

    //获取实例
    public synchronized static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded during SDK
        // initialization.
        MultiDex.install(this);
    }

}
