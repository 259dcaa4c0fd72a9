/*
 * Runs the personal-center tab. It inflates fragment_mine, binds its WebView through the base
 * class and loads the mine URL with the session attached. It stays registered with EventBus from
 * onCreateView until onDestroyView and loads that URL again when a ValueEvent carries 4. View
 * lookups go through its own id cache, which is emptied when the view is destroyed.
 */
package com.pelreza.huabo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelreza.huabo.R;
import com.pelreza.huabo.config.ViewsUrl;
import com.pelreza.huabo.event.ValueEvent;
import com.pelreza.huabo.util.WebUtils;
import com.pelreza.huabo.view.view.X5WebView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人中心页面
 */
public final class MineFragment extends BaseWebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 注册EventBus
        EventBus.getDefault().register(this);

        // The EventBus registration above pairs with the unregister in onDestroyView.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        X5WebView webView = (X5WebView) findCachedView(R.id.mX5WebView);
        // The page client and bridge are installed before the first load below.
        this.bindWebView(webView);

        // 加载url
        webView = (X5WebView) findCachedView(R.id.mX5WebView);
        // Only this first load attaches the session; onRefreshEvent uses plain loadUrl.
        WebUtils.loadUrlWithSession(webView, ViewsUrl.Companion.getMineUrl());
    }

    /**
     * 收到本页面的刷新事件时重新加载
     * @param event event
     */
    @Subscribe
    public final void onRefreshEvent(ValueEvent event) {

        // Only value 4 belongs to this tab; other values are ignored.
        if (event.getValue() == 4) {
            X5WebView webView = (X5WebView) findCachedView(R.id.mX5WebView);
            webView.loadUrl(ViewsUrl.Companion.getMineUrl());
        }
    }

    @Override
    public void onDestroyView() {
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        // super.onDestroyView already empties this cache through the overridden clearViewCache, so
        // the next call clears an empty map.
        super.onDestroyView();
        clearViewCache();
    }

    public static final class Factory {
        private Factory() {
        }

        public final MineFragment newInstance() {
            return new MineFragment();
        }
    }

    // 创建fragment
    public static final Factory Companion = new Factory();

    // view缓存
    private HashMap viewCache;

    @Override
    public View findCachedView(int id) {
        if (viewCache == null){
            viewCache = new HashMap();
        }
        View view = (View)viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            } else {
                view = rootView.findViewById(id);
                viewCache.put(id, view);
                return view;
            }
        } else {
            return view;
        }
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
