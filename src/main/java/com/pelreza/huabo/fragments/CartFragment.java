/*
 * Runs the cart tab. It inflates fragment_cart, binds its WebView through the base class, wires
 * pull-to-refresh and loads the cart URL with the session attached. It stays registered with
 * EventBus from onCreateView until onDestroyView. In that time, a ValueEvent carrying 3, or any
 * PageEvent, loads the cart URL again. Views come from its own id cache, which is emptied when the
 * view is destroyed.
 */
package com.pelreza.huabo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.pelreza.huabo.R;
import com.pelreza.huabo.config.ViewsUrl;
import com.pelreza.huabo.event.PageEvent;
import com.pelreza.huabo.event.ValueEvent;
import com.pelreza.huabo.util.WebUtils;
import com.pelreza.huabo.view.view.X5WebView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 购物车页面
 */
public final class CartFragment extends BaseWebFragment {

    /**
     * Registration here pairs with the unregister in onDestroyView; EventBus rejects a second
     * register of the same subscriber without an unregister in between.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 注册EventBus
        EventBus.getDefault().register(this);

        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    /**
     * 初始化下拉框
     */
    private void initRefreshLayout() {
        // Pull-to-refresh reloads the WebView and calls finishRefresh() at once, without waiting for
        // the page to finish.
        SmartRefreshLayout pullView = (SmartRefreshLayout) findCachedView(R.id.refreshLayout);
        // Load-more is off, so only the downward pull reaches onRefresh.
        pullView.setEnabled(true);
        pullView.setEnableLoadMore(false);

        ((SmartRefreshLayout)findCachedView(R.id.refreshLayout)).setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public final void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                ((X5WebView)findCachedView(R.id.mX5WebView)).reload();
                ((SmartRefreshLayout)findCachedView(R.id.refreshLayout)).finishRefresh();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        X5WebView webView = (X5WebView) findCachedView(R.id.mX5WebView);
        // bindWebView runs before the first load, so the page client and bridge handlers are in
        // place for the first page.
        this.bindWebView(webView);

        // 初始化下拉框
        this.initRefreshLayout();

        // 加载url
        webView = (X5WebView) findCachedView(R.id.mX5WebView);
        // Only this first load goes through loadUrlWithSession; the event handlers below use plain
        // loadUrl.
        WebUtils.loadUrlWithSession(webView, ViewsUrl.Companion.getCartUrl());
    }

    /**
     * 收到本页面的刷新事件时重新加载
     * @param event event
     */
    @Subscribe
    public final void onRefreshEvent(ValueEvent event) {

        // Value 3 selects this tab; the other tabs react to 0, 1, 2 and 4.
        if(event.getValue() == 3){
            X5WebView webView = (X5WebView) findCachedView(R.id.mX5WebView);
            webView.loadUrl(ViewsUrl.Companion.getCartUrl());
        }
    }

    @Override
    public void onDestroyView() {
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        // super.onDestroyView already calls the overridden clearViewCache, so the call after it
        // finds the map empty.
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * 重新加载购物车页面
     * @param event event
     */
    @Subscribe
    public final void onRefreshProOrCartEvent(PageEvent event) {

        // Unlike onRefreshEvent, this has no value check: every PageEvent reloads the cart URL.
        X5WebView webView = (X5WebView) findCachedView(R.id.mX5WebView);
        webView.loadUrl(ViewsUrl.Companion.getCartUrl());
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Builds a bare fragment with no arguments; Companion is the single shared entry point.
         */
        public final CartFragment newInstance() {
            return new CartFragment();
        }
    }

    public static final Factory Companion = new Factory();

    /**
     * Separate from the base class's private map; the overrides below read and clear only this
     * one.
     */
    private HashMap viewCache;

    /**
     * Returns null while there is no view; an id absent from the layout caches null and is looked
     * up again each time.
     */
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
