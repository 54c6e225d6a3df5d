/*
 * Shows one group's audio files split over three tabs. Each tab is an AudioFragment given its tab
 * index and the group title, and a MagicIndicator title strip is bound to the ViewPager. All three
 * fragments share one delete button, and the select-all box and delete button act only on the page
 * currently shown. Deleting removes the chosen files from disk after the user confirms in a
 * dialog, and adds their sizes to the CleanHelper total. On leaving, the files of all three pages
 * are gathered and stored in DataHelper under the title, and the group position and title go back
 * to the caller with RESULT_OK.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.dialog.FileDeleteDialog;
import com.fenbebex.boost.clean.fragment.AudioFragment;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.helper.DataHelper;
import com.fenbebex.boost.clean.model.FileInfo;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.DPUtils;
import com.fenbebex.boost.clean.utils.FileUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 音频列表界面
 */

public class AudioListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Its current item decides which fragment the select-all box, the delete button and the
     * page-change label update act on.
     */
    private ViewPager mViewPager;

    /**
     * Page fragments in tab order. They are shared with FragmentAdapter, which may swap in
     * restored instances, and every cast to AudioFragment below depends on only AudioFragments
     * being added here.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * Tab labels, one per fragment and in the same order, so index i of this list names
     * fragments.get(i).
     */
    private ArrayList<String> mTitleDataList = new ArrayList<>();
    private CheckBox cb_all_check;
    private TextView btn_delete;

    /**
     * Taken from the launching intent (default 0) and handed back unchanged in the result.
     */
    private int groupPosition;

    /**
     * Used as the banner text, as an argument to every fragment, and as the DataHelper key when
     * leaving.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
    }

    /**
     * Merges every page's file list in tab order, so the saved data covers all three tabs and not
     * just the visible one. It then sets RESULT_OK with groupPosition and title and finishes. The
     * banner back icon and the back key both end up here.
     */
    private void backPage() {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (BaseFragment fragment : fragments) {
            fileInfos.addAll(((AudioFragment) fragment).getFileInfos());
        }
        DataHelper.getInstance().saveData(title, fileInfos);
        Intent intent = new Intent();
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("title", title);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initViewAndEvent() {
        // The extras are read first because title is needed by the banner and by the fragment
        // arguments below.
        groupPosition = getIntent().getIntExtra("groupPosition", 0);
        title = getIntent().getStringExtra("title");
        BannerUtils.setTitle(mActivity, title);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPage();
            }
        });

        cb_all_check = findViewById(R.id.cb_all_check);
        // Applies the box's new state only to the fragment on the current page; the other pages
        // keep their own checks.
        cb_all_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AudioFragment)fragments.get(mViewPager.getCurrentItem())).setAllChecked(cb_all_check.isChecked());
            }
        });
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        // The index values 0, 1 and 2 line up with the positions of the three tab titles added
        // below.
        AudioFragment fragment = new AudioFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        // Every fragment gets the same button, so whichever page is active can update its label.
        fragment.setBtn_delete(btn_delete);
        fragments.add(fragment);

        AudioFragment fragment1 = new AudioFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("index", 1);
        bundle1.putString("title", title);
        fragment1.setArguments(bundle1);
        fragment1.setBtn_delete(btn_delete);
        fragments.add(fragment1);

        AudioFragment fragment2 = new AudioFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("index", 2);
        bundle2.putString("title", title);
        fragment2.setArguments(bundle2);
        fragment2.setBtn_delete(btn_delete);
        fragments.add(fragment2);

        mTitleDataList.add("7天内");
        mTitleDataList.add("半年内");
        mTitleDataList.add("更早");
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 with three pages keeps every fragment attached while the user switches
        // tabs, so backPage can read all of them.
        mViewPager.setOffscreenPageLimit(3);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);

        final CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // With the three titles here the count is not above four, so the adjust-mode branch is the
        // one taken.
        if (mTitleDataList.size() > 4) {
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
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.secondary_textcolor));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.blue));
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the tab that is already shown changes nothing.
                        if (index != mViewPager.getCurrentItem()) {
                            mViewPager.setCurrentItem(index);
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The 30 dp offset is converted to pixels for the indicator.
                indicator.setXOffset(DPUtils.dip2px(mContext, 30));
                indicator.setRoundRadius(2);
                indicator.setColors(getResources().getColor(R.color.blue));
                return indicator;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                BaseFragment fragment = fragments.get(position);
                // The delete button is shared, so on each page switch its label is reset to the
                // selected size of the newly shown fragment. Without this it would keep the
                // previous tab's total.
                btn_delete.setText("清理：" + FormatUtils.formatBytesInByte(((AudioFragment)fragment).getSelectedSize()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding lets the strip follow swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
        mViewPager.setCurrentItem(0);
    }


    /**
     * Holds the same list as the activity, so getItem returns the very fragments that backPage and
     * onClick cast and read. After a recreation the pager finds the fragments the system restored,
     * so instantiateItem puts those into the list and gives them the shared delete button.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<BaseFragment> fragments;

        public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance from the shared list instead of creating a new one.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            ((AudioFragment) fragment).setBtn_delete(btn_delete);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                // Only the fragment on the current page is considered, even if other tabs have
                // files checked.
                final BaseFragment baseFragment = fragments.get(mViewPager.getCurrentItem());
                if (((AudioFragment)baseFragment).getSelectedList().size() > 0) {
                    // Files are touched only when the dialog's right button is pressed; the left
                    // button just closes it.
                    new FileDeleteDialog(mContext, new FileDeleteDialog.OnButtonClickListener() {
                        @Override
                        public void onRightButtonClick() {
                            // Each selected file is deleted by its absolute path and its size is
                            // added to the cleaned total. The fragment is then told to refresh.
                            for (FileInfo fileInfo : ((AudioFragment)baseFragment).getSelectedList()) {
                                FileUtils.deleteFileByPath(fileInfo.path.getAbsolutePath());
                                CleanHelper.addCleanRubbishSize(mContext, fileInfo.size);
                            }
                            ((AudioFragment)baseFragment).notifyDataSetChanged();
                        }

                        @Override
                        public void onLeftButtonClick() {

                        }
                    }).show();
                } else {
                    // Shown when the current page has no selected files.
                    ToastUtils.show(mContext, "请选择要清理的文件");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key also goes through backPage, so the result is set and the data saved however
        // the screen is left.
        backPage();
    }
}
