/*
 * WebView on top of a JavaScript-bridge base class using Tencent's X5 engine, where every
 * constructor applies the same settings. The settings enable JavaScript, DOM storage, databases,
 * app cache, geolocation and zoom without on-screen controls. Cache and database storage go in
 * app-private directories. The method also syncs cookies, appends a marker to the user agent and
 * consumes long presses.
 */
package com.pelreza.huabo.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.gzsll.jsbridge.x5.WVJBWebView;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

public final class X5WebView extends WVJBWebView {
    /**
     * Companion has no members, and its private constructor makes this field its only instance.
     */
    public static final Companion companion = new Companion();
    
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        // Only delegates to the base class.
        super.onSizeChanged(w, h, ow, oh);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private final void configureWebSettings(Context context) {
        WebSettings webSetting = getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        // The X5 extension object can be null, so the scroll-bar setting is applied only when it
        // exists.
        if (getX5WebViewExtension() != null) {
            getX5WebViewExtension().setScrollBarFadingEnabled(false);
        }
        webSetting.setDisplayZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDatabaseEnabled(true);
        // Drops the Java interface registered under this name, so page script cannot reach it by
        // that name.
        removeJavascriptInterface("searchBoxJavaBridge_");
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE leaves the app-cache size effectively unbounded.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 (MODE_PRIVATE) creates the directory if it is absent, inside the
        // app's own storage. App cache, databases and geolocation each get their own directory.
        webSetting.setAppCachePath(context.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(context.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The suffix is appended directly to the engine's default user agent with no space. Pages
        // see it in the user agent string.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + "VMCHybirdAPP-Android");
        long currentTimeMillis = System.currentTimeMillis();
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - currentTimeMillis));
        // createInstance has to run before getInstance can be used for the sync.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();
        // Pages loaded from file URLs may not read other origins, even though file access itself
        // stays enabled above.
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        // Long clicks are consumed so no context menu appears
        setOnLongClickListener(ConsumeLongClickListener.instance);
    }
    
    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureWebSettings(context);
    }
    
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureWebSettings(context);
    }
    
    public X5WebView(Context context) {
        super(context);
        configureWebSettings(context);
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
