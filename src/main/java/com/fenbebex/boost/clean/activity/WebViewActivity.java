/*
 * Loads one web page into an in-app WebView; links followed on it stay in that view, and the back
 * key walks back through its history before leaving the screen.
 */
package com.fenbebex.boost.clean.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.utils.BannerUtils;

/**
 * Shows the page of the extra "url" under the banner title of the extra "title".
 */
public class WebViewActivity extends BaseFragmentActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        BannerUtils.setTitle(mActivity, getIntent().getStringExtra("title"));
        // webView must already have been set by initViewAndEvent by this point, once the layout is
        // in place.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initViewAndEvent() {
        webView = (WebView) findViewById(R.id.webview);
        // Setting any WebViewClient keeps navigation inside this view instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
