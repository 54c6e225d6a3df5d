package com.fenbebex.boost.clean;

import android.content.Intent;
import android.widget.TextView;

import com.fenbebex.boost.clean.activity.WebViewActivity;
import com.fenbebex.boost.clean.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void boots() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent i = new Intent().putExtra("title", "T").putExtra("url", "about:blank");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        assertEquals("T", ((TextView) a.findViewById(R.id.tv_activity_title)).getText().toString());
        assertEquals("market", MyApplication.getInstance().getChannel());
    }
}
