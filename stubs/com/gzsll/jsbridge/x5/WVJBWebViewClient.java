package com.gzsll.jsbridge.x5;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Stand-in for the gzsll bridge's X5 WebViewClient: puts the bridge's page script into each page
 * that has loaded.
 */
public class WVJBWebViewClient extends WebViewClient {
    private final WVJBWebView webView;

    public WVJBWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectPageScript();
    }
}
