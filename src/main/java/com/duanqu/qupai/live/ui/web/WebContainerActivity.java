/*
 * Single-page in-app browser. startActivity packs the url and the title into the intent. onCreate
 * builds a WebView with JavaScript enabled, sets the title if there is one and loads the url if
 * there is one. Back steps through the page history before it leaves the activity, and onDestroy
 * destroys the WebView.
 */
package com.duanqu.qupai.live.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.duanqu.qupai.live.ui.base.ActionBarActivity;

/**
 * In-app browser: shows one page with its title in the action bar.
 */
public class WebContainerActivity extends ActionBarActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private WebView mWebView;

    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebContainerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Any WebViewClient keeps link clicks loading in this WebView instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(mWebView);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setActionBarTitle(title);
        }
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing url leaves the page blank rather than failing.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still whole.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
