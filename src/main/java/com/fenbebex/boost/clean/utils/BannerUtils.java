/*
 * Switches a shared title bar in an activity's layout between two mutually exclusive modes: a main
 * title with no back button, or an activity title whose optional back button finishes the
 * activity. The layout must contain the views looked up here, and the int overloads turn a string
 * resource into text before delegating.
 */
package com.fenbebex.boost.clean.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;

public class BannerUtils {


    public static void setMainTitle(final Activity mActivity, String title) {
        TextView tvActivityTitle = (TextView) mActivity.findViewById(R.id.tv_activity_title);
        tvActivityTitle.setVisibility(View.GONE);
        ImageView ivBack = (ImageView) mActivity.findViewById(R.id.iv_back);
        ivBack.setVisibility(View.GONE);
        TextView tvTitle = (TextView) mActivity.findViewById(R.id.tv_main_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
    }
    public static void setMainTitle(final Activity mActivity, int title) {
        setMainTitle(mActivity, mActivity.getString(title));
    }
    /**
     * The overloads without a showBackBtn argument show the back button by default.
     */
    public static void setTitle(final Activity mActivity, int title) {
        setTitle(mActivity, title, true);
    }

    public static void setTitle(final Activity mActivity, String title) {
        setTitle(mActivity, title, true);
    }

    /**
     * Hides the main title and shows this one. It then either shows the back button wired to
     * finish the activity or hides it; each call replaces the click listener set by the previous
     * one.
     */
    public static void setTitle(final Activity mActivity, String title, boolean showBackBtn) {
        TextView tvMainTitle = mActivity.findViewById(R.id.tv_main_title);
        tvMainTitle.setVisibility(View.GONE);
        TextView tvTitle = mActivity.findViewById(R.id.tv_activity_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        ImageView ivBack = mActivity.findViewById(R.id.iv_back);
        if (showBackBtn) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        } else {
            ivBack.setVisibility(View.GONE);
        }
    }


    public static void setTitle(final Activity mActivity, int titleId, boolean showBackBtn) {
        setTitle(mActivity, mActivity.getString(titleId), showBackBtn);

    }

    /**
     * Colours the view with id rl_bg; color is a packed ARGB colour int, not a resource id.
     */
    public static void setBackgroudColor(final Activity mActivity, int color) {
        mActivity.findViewById(R.id.rl_bg).setBackgroundColor(color);
    }

}
