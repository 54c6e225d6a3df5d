/*
 * Opens the similar-images screen, setting only its layout and banner title.
 */
package com.fenbebex.boost.clean.activity;

import android.os.Bundle;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.utils.BannerUtils;

public class ResembleImageActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resemble_image);
        BannerUtils.setTitle(mActivity,R.string.tools_resemble_image);
    }

    /**
     * Binds nothing; the screen consists only of the layout and the title set in onCreate.
     */
    @Override
    public void initViewAndEvent() {

    }
}
