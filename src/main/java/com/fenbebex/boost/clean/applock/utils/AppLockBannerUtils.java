package com.fenbebex.boost.clean.applock.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;

/**
 * Fills the app lock's banner (layout applock_layout_banner): a title beside the back arrow, or
 * one in the middle. A tap on the left part closes the screen.
 */
public class AppLockBannerUtils {

    public static void setBannerTitleLeft(final Activity activity, int stringRes) {
        ((TextView) activity.findViewById(R.id.banner_title_left)).setText(stringRes);
        backOnLeft(activity);
    }

    public static void setBannerTitle(final Activity activity, String title) {
        activity.findViewById(R.id.banner_title_left).setVisibility(View.GONE);
        ((TextView) activity.findViewById(R.id.banner_title)).setText(title);
        backOnLeft(activity);
    }

    private static void backOnLeft(final Activity activity) {
        activity.findViewById(R.id.banner_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
