/*
 * Shows one web page in a WebView that is built in code and set as the whole content view.
 */
package com.sollevik.dxmedication.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：标题为 extra "KEY"，显示 extra "link" 的页面
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("KEY"));
        WebView webView = new WebView(this);
        // With a WebViewClient set, links and redirects on the page load inside this WebView
        // instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
