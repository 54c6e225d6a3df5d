/*
 * Shows two pages, installed apps and install packages, in a ViewPager, with a MagicIndicator
 * title strip bound to the pager. The backup icon opens AppBackUpActivity and is visible only
 * while the first page is selected. The fragments are built once in initViewAndEvent and passed to
 * FragmentAdapter, which serves these same instances by position.
 */
package com.fenbebex.boost.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.fragment.ApkFragment;
import com.fenbebex.boost.clean.fragment.AppFragment;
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

public class AppManagerActivity extends BaseFragmentActivity {
    /**
     * Fragment order must match mTitleDataList, since title i and page i share the index used by
     * the navigator and the pager.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ImageView iv_backup;
    private ViewPager mViewPager;
    private ArrayList<String> mTitleDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        BannerUtils.setTitle(mActivity,R.string.tools_app_manager);
    }

    @Override
    public void initViewAndEvent() {
        iv_backup=(ImageView) findViewById(R.id.iv_backup);
        // Shown up front because page 0 is current at start, and selecting it again with
        // setCurrentItem(0) need not fire onPageSelected.
        iv_backup.setVisibility(View.VISIBLE);
        iv_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,AppBackUpActivity.class));
            }
        });
        fragments.add(new AppFragment());
        fragments.add(new ApkFragment());

        mTitleDataList.add("已安装应用");
        mTitleDataList.add("安装包");
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 is more than the two pages, so both fragments stay alive when the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // With the two titles here, adjust mode is on and the titles share the strip's width; more
        // than four titles would turn it off.
        if(mTitleDataList.size() > 4) {
            commonNavigator.setAdjustMode(false);
        } else {
            commonNavigator.setAdjustMode(true);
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
                colorTransitionPagerTitleView.setText(mTitleDataList.get(index));
                colorTransitionPagerTitleView.getPaint().setFakeBoldText(true);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the tab that is already selected does nothing.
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
                // 20dp is converted to pixels and insets the underline from each side of its
                // title.
                indicator.setXOffset(DPUtils.dip2px(mContext,20));
                indicator.setRoundRadius(2f);
                indicator.setColors(getResources().getColor(R.color.blue));
                return indicator;
            }

        });
        // Only the backup icon is handled here; the indicator follows the pager through
        // ViewPagerHelper.bind below.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    iv_backup.setVisibility(View.VISIBLE);
                }else{
                    iv_backup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
        mViewPager.setCurrentItem(0);
    }

    /**
     * getItem returns the prebuilt instance from the shared list instead of creating a new one,
     * and getCount follows that list's size.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<BaseFragment> fragments;

        public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(fm);
            this.fragments=fragments;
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
