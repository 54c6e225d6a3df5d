/*
 * Builds a three-page ViewPager of ImageFragments, each told its page index and the group title,
 * with a MagicIndicator tab strip bound to the pager. All three fragments share one delete button:
 * its label shows the current page's selected size, and tapping it deletes that page's selection
 * after a confirmation dialog. Leaving by the back icon or the system back key gathers every
 * page's file list, saves it under the title and returns groupPosition and title as the result.
 * The fragments list is one object shared with the adapter, which may swap in restored fragments,
 * so the activity always reads pages through it.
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
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.dialog.FileDeleteDialog;
import com.fenbebex.boost.clean.fragment.ImageFragment;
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
 * Chat images of one cleaner group in three tabs by age, each an ImageFragment; the twin of
 * VideoListActivity. The group's files come in and go back through DataHelper under the title.
 */
public class ImageListActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private String title;
    private int groupPosition;
    private TextView btn_delete;
    private CheckBox cb_all_check;
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ArrayList<String> mTitleDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * Pages are read in list order (index 0, 1, 2), so the saved list is the three pages' files
     * joined in tab order.
     */
    private void backPage() {
        List<FileInfo> data = new ArrayList<>();
        for (BaseFragment fragment:fragments) {
            // The cast holds because every entry is an ImageFragment, whether made in
            // initViewAndEvent or put there by the adapter's instantiateItem.
            data.addAll(((ImageFragment)fragment).getFileInfos());
        }
        DataHelper.getInstance().saveData(title,data);
        Intent intent = new Intent();
        intent.putExtra("groupPosition",groupPosition);
        intent.putExtra("title", title);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initViewAndEvent() {
        // A missing extra gives position 0 and a null title; both go back unchanged in the result.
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
        // Select-all affects only the page being shown, taken from the pager's current item at the
        // time of the click.
        cb_all_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageFragment)fragments.get(mViewPager.getCurrentItem())).setAllChecked(cb_all_check.isChecked());
            }
        });
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        ImageFragment fragment;
        Bundle bundle;
        // The index argument picks the page's age range; the three fragments get indexes 0, 1 and
        // 2 and sit in the list in that order, so list position equals pager position.
        fragment = new ImageFragment();
        bundle = new Bundle();
        bundle.putInt("index",0);
        bundle.putString("title",title);
        fragment.setArguments(bundle);
        // Each fragment gets the same delete button so that it can update the label as files are
        // checked.
        fragment.setBtn_delete(btn_delete);
        fragments.add(fragment);
        fragment = new ImageFragment();
        bundle = new Bundle();
        bundle.putInt("index",1);
        bundle.putString("title",title);
        fragment.setArguments(bundle);
        fragment.setBtn_delete(btn_delete);
        fragments.add(fragment);
        fragment = new ImageFragment();
        bundle = new Bundle();
        bundle.putInt("index",2);
        bundle.putString("title",title);
        fragment.setArguments(bundle);
        fragment.setBtn_delete(btn_delete);
        fragments.add(fragment);
        // The titles are added in the same order as the fragments, so title index i names page i.
        mTitleDataList.add("7天内");
        mTitleDataList.add("半年内");
        mTitleDataList.add("更早");
        mViewPager = findViewById(R.id.viewpager);
        // A limit of 3 keeps every page alive from any position, so the selections and file lists
        // read in backPage and onPageSelected stay in place.
        mViewPager.setOffscreenPageLimit(3);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);

        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // With three titles this always takes adjust mode, where the tabs share the strip's width.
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
                        // Tapping the tab already shown does nothing; any other tab moves the
                        // pager, which then runs onPageSelected.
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
                // The underline is inset 30 dp (converted to pixels) from each side of its title.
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
                BaseFragment baseFragment = fragments.get(position);
                // The button is shared, so on each page change its label is reset to the new
                // page's selected size, e.g. "清理：" followed by that page's formatted byte count.
                btn_delete.setText("清理：" + FormatUtils.formatBytesInByte(((ImageFragment)baseFragment).getSelectedSize()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The binding lets the indicator follow the pager's scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        mViewPager.setCurrentItem(0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                BaseFragment baseFragment = fragments.get(mViewPager.getCurrentItem());
                // An empty selection shows a toast instead of the dialog; only the right button of
                // the dialog deletes anything.
                if (((ImageFragment)baseFragment).getSelectedList().size() > 0) {
                    new FileDeleteDialog(mContext, new FileDeleteDialog.OnButtonClickListener() {
                        @Override
                        public void onRightButtonClick() {
                            for (FileInfo fileInfo : ((ImageFragment)baseFragment).getSelectedList()) {
                                // Each selected file is deleted by absolute path and its size is
                                // added to the cleaned total, then the page is told to refresh.
                                FileUtils.deleteFileByPath(fileInfo.path.getAbsolutePath());
                                CleanHelper.addCleanRubbishSize(mContext, fileInfo.size);
                            }
                            ((ImageFragment)baseFragment).notifyDataSetChanged();
                        }

                        @Override
                        public void onLeftButtonClick() {

                        }
                    }).show();
                } else {
                    ToastUtils.show(mContext, "请选择要清理的文件");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the back icon, so the result and the saved
        // data are set before finishing.
        backPage();
    }

    /**
     * Holds the same list as the activity, so page positions match the fragments' indexes. After a
     * recreation the pager finds the fragments the system restored, so instantiateItem puts those
     * into the list and gives them the shared delete button.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        /**
         * The activity's own list object, so replacements made in instantiateItem are seen by the
         * activity.
         */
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
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the superclass returns the fragment the FragmentManager restored
            // rather than calling getItem, so the activity's fresh fragment would otherwise never
            // be shown.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            ((ImageFragment) fragment).setBtn_delete(btn_delete);
            // The live fragment replaces the list entry, so select-all, delete and backPage act on
            // the fragment the user sees.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
