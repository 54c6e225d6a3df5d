/*
 * Shows the private album as a two-page pager, photos then videos, with a tab strip of matching
 * titles on top. If a lock key is stored, onCreate first opens a number or image lock screen for a
 * result. onActivityResult closes the activity when that screen returns no data. Any other result
 * is passed to the fragment on the current page. The fragment list is shared by the activity and
 * its adapter, so a pager position indexes the same fragment in both.
 */
package com.fenbebex.boost.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.activity.LocalImgLockActivity;
import com.fenbebex.boost.clean.applock.activity.LocalNumLockActivity;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.fragment.PrivateImageFragment;
import com.fenbebex.boost.clean.fragment.PrivateVideoFragment;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.DPUtils;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class PrivateAlbumActivity extends BaseFragmentActivity {
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ViewPager mViewPager;
    private ArrayList<String> mTitleDataList;

    /**
     * The title list is created here, before any lifecycle call, so initViewAndEvent can append to
     * it at once.
     */
    public PrivateAlbumActivity() {
        mTitleDataList = new ArrayList<String>() ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_album);
        BannerUtils.setTitle(mActivity,R.string.tools_private_album);
        // Replaces the process VM policy with a builder default that enables no checks, so on
        // Android N and later the file-URI exposure check no longer applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        if (isLocked()) {
            // A stored "lock_method" of 1 picks the number lock and any other value the image
            // lock. Request codes 300 and 600 are matched again in onActivityResult.
            boolean isNum = AppLockConfigUtils.getInt(mContext, "lock_method") == 1;
            if (isNum) {
                startActivityForResult(new Intent(mContext, LocalNumLockActivity.class), 300);
            } else {
                startActivityForResult(new Intent(mContext, LocalImgLockActivity.class), 600);
            }
        }
    }

    private boolean isLocked() {
        // TextUtils.isEmpty treats both null and "" as empty, so the album counts as locked only
        // when a non-empty key was saved.
        return !TextUtils.isEmpty(AppLockConfigUtils.getString(mContext, "lock_key"));
    }

    @Override
    public void initViewAndEvent() {
        // Fragment order and title order must match, because index i in both lists is the same
        // tab. After a recreation the pager shows the pages that the fragment manager put back,
        // so the list takes those.
        Fragment image = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        Fragment video = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        fragments.add(image != null ? (BaseFragment) image : new PrivateImageFragment());
        fragments.add(video != null ? (BaseFragment) video : new PrivateVideoFragment());
        mTitleDataList.add("照片");
        mTitleDataList.add("视频");

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 is above the two pages, so neither fragment's view is torn down when its
        // page goes off screen.
        mViewPager.setOffscreenPageLimit(3);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);


        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // Only more than four titles switches the strip to scrolling mode; with the two titles
        // here the adjusting branch is always taken.
        if (mTitleDataList.size() > 4) {
            commonNavigator.setAdjustMode(false);
        } else {
            commonNavigator.setAdjustMode(true);  // 让indicator自行均分，适合title数量固定的情况
        }


        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.secondary_textcolor));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.blue));
                colorTransitionPagerTitleView.getPaint().setFakeBoldText(true);
                colorTransitionPagerTitleView.setText(mTitleDataList.get(index));
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the tab that is already shown does nothing; any other tab moves
                        // the pager to that index.
                        if (index != mViewPager.getCurrentItem()) {
                            mViewPager.setCurrentItem(index);
                        }
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The 30 dp offset is turned into pixels before it reaches the indicator, which
                // takes pixel values.
                indicator.setXOffset(DPUtils.dip2px(mContext, 30));
                indicator.setRoundRadius(2);
                indicator.setColors(getResources().getColor(R.color.blue));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);

        // Binding feeds the pager's scroll and selection events to the indicator, so the line and
        // title colors track swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For both lock requests the result code is ignored: a null data intent closes the album,
        // while any non-null intent lets it stay open.
        if (requestCode == 300) {
            if (data == null) {
                finish();
            }
        } else if (requestCode == 600) {
            if (data == null) {
                finish();
            }
        } else {
            // Any other request goes to the fragment at the current pager index, which is the same
            // index into the shared fragments list.
            fragments.get(mViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Holds a reference to the activity's list rather than its own copy, so positions and count
     * follow whatever the activity added.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<BaseFragment> fragments;

        public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
