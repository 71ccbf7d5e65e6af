/*
 * Loads one policy page into a WebView that fills the screen, building the address from the type
 * extra, and lets Back step through the page history before closing.
 */
package com.obvaren.base.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvaren.base.R;

import core.shell.app.AppConfig;

/**
 * Shows the user agreement or privacy policy page named by the int extra "proviceType"
 * (started by PowerWindow.toPrivacyWindow). Back closes it.
 */
public class PrivacyActivity extends Activity {
    public static final String EXTRA_TYPE = "proviceType";

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // A missing extra gives type 0.
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        // The type number is formatted into the privacy_url string resource.
        String url = getString(R.string.privacy_url, type);
        // A case-insensitive http prefix (http or https) marks a full address; anything else is
        // treated as a path and appended to AppConfig.baseUrl.
        if (!url.regionMatches(true, 0, "http", 0, 4)) {
            url = AppConfig.baseUrl + url;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages viewed inside the WebView first, and closes the screen only
        // when there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
