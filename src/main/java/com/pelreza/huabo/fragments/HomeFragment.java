/*
 * Runs the home tab and adds two page-callable handlers to the base bridge: one scans a QR code,
 * the other returns the push registration id. A scan request stores the page's callback in
 * webCallback and checks the camera permission through EasyPermissions. It then opens
 * CaptureActivity, and onActivityResult sends the scanned text back through that callback.
 * Pull-to-refresh reloads the page, and a second JsBridge registers a stop-refresh handler for the
 * pull view. EventBus events either reload the current page or return to the home URL.
 */
package com.pelreza.huabo.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gzsll.jsbridge.x5.WVJBWebView;
import com.orhanobut.hawk.Hawk;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.pelreza.huabo.R;
import com.pelreza.huabo.jsbridge.JsBridge;
import com.pelreza.huabo.config.ViewsUrl;
import com.pelreza.huabo.event.RefreshEvent;
import com.pelreza.huabo.event.ValueEvent;
import com.pelreza.huabo.util.WebUtils;
import com.pelreza.huabo.view.view.X5WebView;
import com.pelreza.huabo.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 首页
 */
public final class HomeFragment extends BaseWebFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Holds the callback of the latest qrcodescan request until a scan result arrives; a newer
     * request replaces it, so only the latest caller is answered.
     */
    private WVJBWebView.WVJBResponseCallback webCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Unlike the other tabs, EventBus registration happens in onViewCreated rather than
        // onCreateView; onDestroyView unregisters it.
        super.onViewCreated(view, savedInstanceState);

        //注册eventBus
        EventBus.getDefault().register(this);

        // 初始化下拉框
        this.initRefreshLayout();

        // 绑定web执行函数
        X5WebView webView = (X5WebView) this.findCachedView(R.id.mX5WebView);
        this.bindWebView(webView);

        // Builds another JsBridge over the same WebView so its stop-refresh handler is tied to the
        // pull view; throws NullPointerException when no Context is attached.
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException();
        }
        JsBridge helper = new JsBridge(context, (X5WebView) this.findCachedView(R.id.mX5WebView), true);
        SmartRefreshLayout pullView = (SmartRefreshLayout) this.findCachedView(R.id.refreshLayout);
        helper.registerStopRefreshHandler(pullView);

        //注册前端调用扫码的处理函数
        this.registerScanHandler();
        //注册接收前端获取pushID的接口函数
        this.registerPushIdHandler();

        // 加载url
        webView = (X5WebView) findCachedView(R.id.mX5WebView);
        // The handlers registered above exist before this first load, which attaches the session.
        WebUtils.loadUrlWithSession(webView, ViewsUrl.Companion.getHomeUrl());
    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout(){

        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) findCachedView(R.id.refreshLayout);
        // Load-more is off, so only the downward pull triggers onRefresh.
        refreshLayout.setEnabled(true);
        refreshLayout.setEnableLoadMore(false);

        // The layout is finished with finishRefresh() right after reload() starts, not when the page
        // finishes loading.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public final void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                ((X5WebView) findCachedView(R.id.mX5WebView)).reload();
                ((SmartRefreshLayout) findCachedView(R.id.refreshLayout)).finishRefresh();
            }
        });
    }

    /**
     * 注册接收前端获取pushID的接口函数
     */
    private void registerPushIdHandler(){
        X5WebView webView = (X5WebView) findCachedView(R.id.mX5WebView);
        webView.registerHandler("getPushRegistrationId", new WVJBWebView.WVJBHandler() {
            @Override
            public final void request(Object o, WVJBWebView.WVJBResponseCallback callback) {
                // The page gets a reply only when the fragment is attached and Hawk holds a
                // non-empty "RegistrationId"; otherwise the callback is never invoked. Exceptions
                // are printed and swallowed.
                try {
                    if(getActivity() != null){
                        String registrationId = Hawk.get("RegistrationId", null);
                        if (!TextUtils.isEmpty(registrationId)) {
                            callback.callback(registrationId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注册前端调用扫码的处理函数
     */
    private void registerScanHandler(){
        X5WebView webView = (X5WebView) this.findCachedView(R.id.mX5WebView);
        webView.registerHandler("qrcodescan", new WVJBWebView.WVJBHandler() {
            @Override
            public final void request(Object o, WVJBWebView.WVJBResponseCallback callback) {
                // The callback is saved first because the scan result comes back later, in
                // onActivityResult.
                webCallback = callback;
                scanTask();
            }
        });
    }

    /**
     * EasyPermissions runs this method again once request 301 is granted, which works only because
     * onRequestPermissionsResult forwards to it.
     */
    @AfterPermissionGranted(301)
    private void scanTask(){
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException();
        }
        // With CAMERA granted it opens CaptureActivity with request code 222; otherwise it asks
        // for CAMERA with the permission_camera rationale and code 301.
        if (EasyPermissions.hasPermissions(context, "android.permission.CAMERA")) {
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 222);
            FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            // The transition is set right after starting the activity so it applies to that
            // launch.
            activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_camera), 301, "android.permission.CAMERA");
        }
    }

    @Subscribe
    public final void onRefreshPageEvent(RefreshEvent event){

        X5WebView webView = (X5WebView) findCachedView(R.id.mX5WebView);
        // Reloads whatever page is showing, while a ValueEvent with 0 loads the home URL instead.
        webView.reload();
    }

    @Override
    public void onDestroyView() {
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        // Unregisters before super, whose clearViewCache call already empties this class's cache.
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch the result to the @AfterPermissionGranted(301)
        // method and to the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 收到本页面的刷新事件时重新加载
     * @param event event
     */
    @Subscribe
    public final void onRefreshEvent(ValueEvent event){
        // Value 0 selects the home tab.
        if(event.getValue() == 0){
            X5WebView webView = (X5WebView) findCachedView(R.id.mX5WebView);
            webView.loadUrl(ViewsUrl.Companion.getHomeUrl());
        }
    }

    /**
     * Denial takes no action, so the saved webCallback gets no reply.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Nothing to do here; a grant for 301 reruns scanTask through the annotation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms){
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫码页返回的结果回传给前端
        if (resultCode == CaptureActivity.RESULT_SCAN) {

            // Only resultCode is checked, not request code 222. Missing data or a null webCallback
            // throws NullPointerException, which the catch prints; an empty scanResult sends
            // nothing back.
            try {
                if (data == null) {
                    throw new NullPointerException();
                }

                String scanResult = data.getStringExtra("scanResult");
                if (!TextUtils.isEmpty(scanResult)) {
                    WVJBWebView.WVJBResponseCallback callback = this.webCallback;
                    if (callback == null) {
                        throw new NullPointerException();
                    }

                    callback.callback(scanResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static final class Factory {
        private Factory() {
        }

        public final HomeFragment newInstance() {
            return new HomeFragment();
        }
    }

    /**
     * Companion is the shared factory; newInstance builds a fragment with no arguments.
     */
    public static final Factory Companion = new Factory();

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
