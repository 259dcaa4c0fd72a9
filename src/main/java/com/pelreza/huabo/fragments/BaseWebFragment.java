/*
 * Hosts an X5 WebView for each tab screen and wires it up. bindWebView gives a WebView its page
 * client and a JS bridge, and findCachedView keeps view lookups by id. The client shows the
 * activity's progress bar while a page loads and cancels any load that hits an SSL error. It also
 * treats any URL containing "login" as a logout: it clears the stored session and opens a login
 * screen. Subclasses call bindWebView from onViewCreated, and the view cache is emptied in
 * onDestroyView so it never outlives its view.
 */
package com.pelreza.huabo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.gzsll.jsbridge.x5.WVJBWebView;
import com.gzsll.jsbridge.x5.WVJBWebViewClient;
import com.orhanobut.hawk.Hawk;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.pelreza.huabo.R;
import com.pelreza.huabo.WebViewActivity;
import com.pelreza.huabo.jsbridge.JsBridge;
import com.pelreza.huabo.view.view.X5WebView;

import java.util.HashMap;

/**
 * Tab WebFragment 的基类
 */
public class BaseWebFragment extends Fragment {

    /**
     * Declared final, so every tab wires its WebView the same way: page client first, then the JS
     * bridge and the hideback handler.
     */
    public final void bindWebView(X5WebView x5WebView){
        x5WebView.setWebViewClient(new BaseWebViewClient(x5WebView));

        initHelper(x5WebView);
    }



    private void initHelper(X5WebView x5WebView){
        // JsBridge needs a Context, so this throws NullPointerException when the fragment is not
        // attached; the bridge object is not kept in any field.
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException();
        }
        new JsBridge(context, x5WebView, true);

        registerHideBackHandler(x5WebView);
    }

    private void registerHideBackHandler(X5WebView x5WebView) {
        // One shared stateless instance answers the page's "hideback" calls for every bound
        // WebView.
        x5WebView.registerHandler("hideback", HideBackHandler.INSTANCE);
    }

    /**
     * An inner (non-static) class, so its callbacks can reach the fragment's getActivity().
     */
    private final class BaseWebViewClient extends WVJBWebViewClient {

        public BaseWebViewClient(WVJBWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // 证书错误时中止加载
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            // The bar is looked up on the host activity, not on the fragment's view, so the
            // activity layout must contain R.id.progressbar.
            if (getActivity() != null) {
                ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
                progressBar.setVisibility(View.VISIBLE);
            }
            // This is a plain substring match on the whole URL, path or query; a path such as
            // /user/login matches. "SID" is deleted before the activity check, so the session is
            // cleared even when no login screen can open.
            if (s.contains("login")) {
                //退出登录清空session
                Hawk.delete("SID");
                //跳转登录页面
                JSONObject json = new JSONObject();
                // The login screen gets this JSON as the string extra "data": the page URL plus
                // the fixed style "style01".
                json.put("url", s);
                json.put("style", "style01");
                Activity activity = getActivity() ;
                // Detached from its activity, the tab has no screen to open the login page from.
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("data", json.toJSONString());
                // Activity.startActivityForResult is used, so the result for request code 200
                // reaches the activity's onActivityResult, not this fragment's.
                activity.startActivityForResult(intent, 200);
                activity.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up);
            }

        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Hides the same activity-level bar that onPageStarted showed.
            if (getActivity() != null) {
                ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // 前端调用 hideback 时回传 true
    private static final class HideBackHandler implements WVJBWebView.WVJBHandler{
        public static final HideBackHandler INSTANCE = new HideBackHandler();

        @Override
        public final void request(Object o, WVJBWebView.WVJBResponseCallback callback) {
            callback.callback(true);
        }
    }

    /**
     * Maps a boxed view id to its View and is created lazily on the first lookup.
     */
    private HashMap viewCache;

    /**
     * Returns null before the view exists or after it is destroyed. An id missing from the layout
     * stores null, so it is searched again on every call.
     */
    public View findCachedView(int id){
        if (viewCache == null){
            viewCache = new HashMap();
        }
        View view  = (View) viewCache.get(id);
        if (view == null){
            View oldView = getView();
            if (oldView == null) {
                return null;
            }
            view = oldView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subclasses override clearViewCache, so this call empties their own map, dropping views
        // of the destroyed hierarchy.
        clearViewCache();
    }
}
