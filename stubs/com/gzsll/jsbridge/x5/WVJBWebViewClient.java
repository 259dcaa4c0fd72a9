package com.gzsll.a;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Stand-in for the gzsll bridge's X5 WebViewClient: puts the bridge's page script into each page
 * that has loaded.
 */
public class d_2 extends WebViewClient {
    private final c_2 webView;

    public d_2(c_2 webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectPageScript();
    }
}
