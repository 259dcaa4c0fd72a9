/*
 * Hosts the home page in an X5 web view inside a pull-to-refresh layout, and exposes native
 * features to the page through JavaScript bridge handlers. onViewCreated wires everything in
 * order: the page-progress client, pull-to-refresh, the JsBridge, the scan and push-id handlers
 * and a storage permission check, then it loads the home URL. A qrcodescan request stores the
 * page's callback and opens the capture screen once the camera permission is held;
 * onActivityResult later sends the scanned text through that stored callback. Views are found
 * through a per-fragment cache, which onDestroyView clears together with the event bus
 * registration.
 */
package com.pelreza.huabo.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kotlin.jvm.internal.Intrinsics;

import com.gzsll.jsbridge.x5.WVJBWebView;
import com.gzsll.jsbridge.x5.WVJBWebViewClient;
import com.orhanobut.hawk.Hawk;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.smtt.sdk.WebView;
import com.pelreza.huabo.R;
import com.pelreza.huabo.api.ApiService;
import com.pelreza.huabo.event.RefreshEvent;
import com.pelreza.huabo.jsbridge.JsBridge;
import com.pelreza.huabo.view.view.X5WebView;
import com.pelreza.huabo.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public final class MainFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    private HashMap viewCache;
    /**
     * Holds the response callback of the latest qrcodescan request. Each new request overwrites
     * it, so onActivityResult only ever answers the most recent one.
     */
    private WVJBWebView.WVJBResponseCallback scanCallback;
    public static final Companion Companion = new Companion();

    /**
     * Static entry used by the scan handler to run the camera-permission check and open the
     * capture screen for the given fragment.
     */
    public static final void triggerScan(MainFragment fragment) {
        fragment.scanTask();
    }

    public static final void setScanCallback(MainFragment fragment, WVJBWebView.WVJBResponseCallback callback) {
        fragment.scanCallback = callback;
    }

    /**
     * Must be constructed only after the view exists, because its constructor looks up the web
     * view through findCachedView, which returns null before then.
     */
    private final class WebClient extends WVJBWebViewClient {
        public WebClient() {
            super((X5WebView) MainFragment.this.findCachedView(R.id.mX5WebView));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            ((ProgressBar) MainFragment.this.findCachedView(R.id.progressbar)).setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ((ProgressBar) MainFragment.this.findCachedView(R.id.progressbar)).setVisibility(View.GONE);
        }
    }

    public final static class Companion {
        private Companion() {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so refresh events reach this fragment
        // only while its view exists.
        EventBus.getDefault().register(this);

        X5WebView webView = (X5WebView) this.findCachedView(R.id.mX5WebView);
        // The client is set before loadUrl runs, so the very first page load already shows and
        // hides the progress bar.
        webView.setWebViewClient(new WebClient());
        this.setupRefresh();

        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        // The bridge gets the non-null context, the same cached web view and the refresh layout
        // through registerStopRefreshHandler.
        JsBridge bridge = new JsBridge(context, (X5WebView) this.findCachedView(R.id.mX5WebView), true);
        bridge.registerStopRefreshHandler((SmartRefreshLayout) this.findCachedView(R.id.refreshLayout));

        // All bridge handlers are registered before loadUrl below, so the first page load already
        // finds them.
        this.registerScanBridge();
        this.registerPushIdBridge();
        this.versionTask();

        ((X5WebView) this.findCachedView(R.id.mX5WebView)).loadUrl(ApiService.urls.getHomeUrl());
    }

    @AfterPermissionGranted(3000)
    private final void versionTask() {
        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        // Requests both storage permissions only when either one is missing. Below API level 16,
        // no request is made at all.
        if (!EasyPermissions.hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (Build.VERSION.SDK_INT >= 16) {
                // Request code 303 identifies this request in onRequestPermissionsResult. The
                // grant and denial callbacks below do nothing with it.
                EasyPermissions.requestPermissions(this, this.getString(R.string.permission_gallery), 303, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
    }

    private final void setupRefresh() {
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) findCachedView(R.id.refreshLayout);
        // Pull-to-refresh stays on while load-more is turned off, so only the downward pull
        // gesture triggers anything.
        refreshLayout.setEnabled(true);
        refreshLayout.setEnableLoadMore(false);
        ((SmartRefreshLayout) findCachedView(R.id.refreshLayout))
                .setOnRefreshListener(new OnRefreshListener() {
                    // reload only starts the load and returns, so finishRefresh ends the pull
                    // animation right away. The progress bar then tracks the actual page load.
                    @Override
                    public final void onRefresh(RefreshLayout layout) {
                        ((X5WebView) findCachedView(R.id.mX5WebView)).reload();
                        ((SmartRefreshLayout) findCachedView(R.id.refreshLayout)).finishRefresh();
                    }
                });
    }

    // JsBridge获取PushRegistrationId
    private final void registerPushIdBridge() {
        ((X5WebView) findCachedView(R.id.mX5WebView)).registerHandler("getPushRegistrationId", new WVJBWebView.WVJBHandler() {
            @Override
            public final void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                try {
                    // Answers only when the fragment is attached and a non-empty id is stored
                    // under the Hawk key RegistrationId. Otherwise the page's callback is never
                    // called.
                    if (getActivity() != null) {
                        Object registrationId;
                        // A stored value that is not a CharSequence makes this cast throw. The
                        // catch below logs the error and leaves the request unanswered.
                        if (!TextUtils.isEmpty((CharSequence) (registrationId = Hawk.get("RegistrationId", (Object) null)))) {
                            callback.callback(registrationId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // JsBridge调起二维码扫描
    private final void registerScanBridge() {
        ((X5WebView) findCachedView(R.id.mX5WebView)).registerHandler("qrcodescan", new WVJBWebView.WVJBHandler() {
            @Override
            public final void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                // The callback must be stored before the scan starts, because the result only
                // arrives later in onActivityResult, after this handler has returned.
                setScanCallback(MainFragment.this, callback);
                // 执行扫描动作
                triggerScan(MainFragment.this);
            }
        });
    }

    // 执行扫描动作，结果在onActivityResult中回调给JsBridge
    @AfterPermissionGranted(301)
    private final void scanTask() {
        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        // With the camera permission, opens CaptureActivity for request code 222 and plays a
        // right-to-left slide. Without it, asks under code 301, which matches the
        // AfterPermissionGranted value so EasyPermissions calls this method again once the
        // permission is granted.
        if (EasyPermissions.hasPermissions(context, "android.permission.CAMERA")) {
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 222);
            //页面切换的过渡动画
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
        } else {
            EasyPermissions.requestPermissions(this, this.getString(R.string.permission_camera), 301, "android.permission.CAMERA");
        }

    }

    // 监听刷新页面事件并执行刷新动作
    @Subscribe
    @SuppressWarnings("unused")
    public final void onRefreshPageEvent(RefreshEvent event) {
        ((X5WebView) findCachedView(R.id.mX5WebView)).reload();
    }

    @Override
    public void onDestroyView() {
        // Without this, the next onViewCreated would register the same subscriber a second time,
        // which EventBus rejects with an exception.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Cached views belong to the old view tree. Dropping them keeps a recreated view from
        // being served stale references.
        clearViewCache();
    }

    @SuppressWarnings({ "unused", "unchecked" })
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View res;
        if ((res = (View) viewCache.get(id)) == null) {
            View rootView;
            if ((rootView = this.getView()) == null) {
                return null;
            }

            res = rootView.findViewById(id);
            viewCache.put(id, res);
        }

        return res;
    }

    @SuppressWarnings("unused")
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls the grant or denial callback and reruns
        // any AfterPermissionGranted method whose code matches, such as scanTask for 301.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the capture screen's RESULT_SCAN code is handled. An empty or missing scanResult
        // extra leaves the page's callback unanswered.
        super.onActivityResult(requestCode, resultCode, data);
        // 获取二维码扫描结果并回调
        if (resultCode == CaptureActivity.RESULT_SCAN) {
            try {

                String scanResult;

                if (data == null) {
                    // A null intent here, or a null stored callback below, makes
                    // Intrinsics.throwNpe throw. The catch then logs it instead of crashing.
                    Intrinsics.throwNpe();
                }

                if (!TextUtils.isEmpty(scanResult = data.getStringExtra("scanResult"))) {
                    WVJBWebView.WVJBResponseCallback callback = this.scanCallback;
                    if (this.scanCallback == null) {
                        Intrinsics.throwNpe();
                    }
                    callback.callback(scanResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
