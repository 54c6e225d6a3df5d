/*
 * Looks up one saved intruder photo by index in the list held by the application object and shows
 * it, sized with the screen width in pixels, with its capture time as the banner title. Bad input
 * just closes the screen.
 */
package com.fenbebex.boost.clean.applock.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.application.MyApplication;
import com.fenbebex.boost.clean.applock.mode.PhotoInfo;
import com.fenbebex.boost.clean.applock.utils.AppLockBannerUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockDeviceUtils;
import com.fenbebex.boost.clean.applock.utils.BitmapUtils;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * One intruder photo at full size: the one at "currentIndex" in the list CamaraPsErroActivity put
 * in MyApplication, with its time as the title.
 */
public class ShowPhotoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_show_photo);
    }

    @Override
    public void initViewAndEvent() {
        ArrayList<PhotoInfo> photoList = MyApplication.getInstance().getPhotoList();
        // A missing extra falls back to 0, the first photo.
        int currentIndex = getIntent().getIntExtra("currentIndex", 0);
        // A missing list or an index out of range, for example 3 in a list of 3, closes the screen
        // at once; the return skips all view setup below.
        if (photoList == null || currentIndex < 0 || currentIndex >= photoList.size()) {
            finish();
            return;
        }
        PhotoInfo photoInfo = photoList.get(currentIndex);
        AppLockBannerUtils.setBannerTitle(this, photoInfo.time);
        ImageView iv_show_photo = (ImageView) findViewById(R.id.iv_show_photo);
        iv_show_photo.setImageBitmap(BitmapUtils.getScrrenSizeBitmap(photoInfo.path, AppLockDeviceUtils.getDeviceWidth(mContext)));
    }
}
