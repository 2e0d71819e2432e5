/*
 * Shows a full-screen WebView with JavaScript on and loads whatever getUrl returns. Subclasses
 * change only getUrl to pick the page.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开 SDK 网页：intent 中的 url（礼包、在线客服等）。
 */
public class DkmGoWebsiteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient, links open inside this WebView instead of being handed to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        // Returns null when the intent has no url extra.
        return getIntent().getStringExtra("url");
    }
}
