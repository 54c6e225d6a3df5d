/*
 * Hosts the three main tabs in a ViewPager and keeps the bottom bar in step with it. A tab click
 * moves the pager, and every page change, by swipe or by click, goes through selectTab to recolour
 * the bar. onCreate also starts the resident notification service and runs an update check. The
 * initViewAndEvent hook fills the fragment list and the tab array that onClick and selectTab
 * depend on.
 */
package com.fenbebex.boost.clean.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.fragment.MainFragment;
import com.fenbebex.boost.clean.fragment.MeFragment;
import com.fenbebex.boost.clean.fragment.OtherFragment;
import com.fenbebex.boost.clean.service.ResidentNotifyService;
import com.fenbebex.boost.clean.utils.AppUpdateUtils;

import java.util.ArrayList;

/**
 * The home screen: the home, tools and me tabs in a ViewPager, switched by the bar at the bottom.
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Page order in this list matches the tabs array index by index.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ViewPager mViewPager;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The resident notification follows its settings switch from the start, as Settings and
        // the flashlight restart it; the quiet update check feeds the me tab's red dot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a start from the background needs startForegroundService, and the
            // service must then call startForeground shortly after starting.
            startForegroundService(new Intent(mContext, ResidentNotifyService.class));
        } else {
            startService(new Intent(mContext, ResidentNotifyService.class));
        }
        new AppUpdateUtils(mContext).checkUpdate(false);
    }

    @Override
    public void initViewAndEvent() {
        fragments.add(new MainFragment());
        fragments.add(new OtherFragment());
        fragments.add(new MeFragment());
        // The order must match the fragments list: tab i opens page i.
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_main), (TextView) findViewById(R.id.tv_tab_other), (TextView) findViewById(R.id.tv_tab_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps all three tabs alive while switching.
        mViewPager.setOffscreenPageLimit(3);
        // FragmentPagerAdapter keeps created fragments in the FragmentManager, so the list
        // supplies a page's fragment only when that page is first created.
        mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected does not fire for the initial page, so the first tab is highlighted by
        // hand here.
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                // setCurrentItem on the page already shown fires no onPageSelected, which is fine
                // because that tab is already marked.
                mViewPager.setCurrentItem(i);
            }
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            // The selected tab turns blue and every other tab uses the secondary text colour;
            // setSelected also drives any selected-state drawable on the tab.
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.blue : R.color.secondary_textcolor));
        }
    }

    /**
     * Holds the same list the activity filled, so the page count and order follow that list.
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
