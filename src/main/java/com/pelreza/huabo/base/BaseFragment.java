/*
 * Base fragment that sets up a JavaScript-bridged WebView and turns its navigation into new
 * activities. onAttach shows a wait dialog that stays up until a page finishes or the view is
 * destroyed. Subclasses pass their WVJBWebView to initJsBridgeWebView, which configures cookies
 * and settings, registers the addcart handler and installs both clients; initPush adds the push
 * handler. The view client opens chosen URLs in WebViewActivity or PopActivity instead of loading
 * them in place, and clears login state on logout and login pages. It also reports page start and
 * end through the BaseFragmentInterface callbacks that the subclass implements.
 */
package com.pelreza.huabo.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.gzsll.jsbridge.WVJBWebView;
import com.gzsll.jsbridge.WVJBWebViewClient;
import com.orhanobut.logger.Logger;
import com.pelreza.huabo.R;
import com.pelreza.huabo.activitys.PopActivity;
import com.pelreza.huabo.activitys.WebViewActivity;
import com.pelreza.huabo.event.PageEvent;
import com.pelreza.huabo.managers.AppManager;
import com.pelreza.huabo.models.UrlModel;
import com.pelreza.huabo.network.api.BaseApi;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements BaseFragmentInterface {
    /**
     * 用于打印日志的标签
     */
    public final String TAG = this.getClass().getName();
    /**
     * Used for toasts and transitions; it is not assigned anywhere in this class, so a subclass
     * must set it before those paths run.
     */
    public BaseActivity context;

    private WVJBWebView webView;
    private MaterialDialog materialDialog;

    /**
     * Shared by the push handler to parse each message into a UrlModel.
     */
    private Gson gson = new Gson();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new indeterminate dialog is built and shown on every attach; the view client and
        // onDestroyView are the places that dismiss it.
        materialDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.please_wait)
                .progress(true, 150, true)
                .theme(Theme.LIGHT)
                .build();

        materialDialog.show();
    }

    /**
     * 初始化WebView设置并注册添加购物车的Js桥
     *
     * @param webView
     */
    public void initJsBridgeWebView(WVJBWebView webView) {
        this.webView = webView;
        // Cookies are enabled process-wide through the CookieManager singleton, so the setting
        // affects every WebView in the app, not only this one.
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            // Third-party cookies are a per-WebView setting that only exists from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an HTTPS page load some insecure subresources instead of
            // blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String ua = webSettings.getUserAgentString();
        // The suffix is appended to whatever user agent is current, so calling this twice on the
        // same WebView adds it twice.
        webSettings.setUserAgentString(ua + ",VMCHybirdAPP-Android");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webView.requestFocus();
        jsMethod(webView);
        webView.setWebChromeClient(new CustomWebChromeView(webView));
        webView.setWebViewClient(new CustomWebViewClient(webView));
    }

    private void jsMethod(WVJBWebView webView) {
        jsAddCart(webView);
    }

    private void jsAddCart(WVJBWebView webview) {
        // The request data is not read; the handler posts an empty PageEvent on the default
        // EventBus for subscribers elsewhere.
        webview.registerHandler("addcart", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object ata, WVJBWebView.WVJBResponseCallback callback) {
                EventBus.getDefault().post(new PageEvent());
            }
        });
    }

    /**
     * 推送js桥
     */
    public void initPush(WVJBWebView webView) {
        // Each push call opens a new screen; the payload must be JSON with a url and optional
        // present and style fields.
        webView.registerHandler("push", new WVJBWebView.WVJBHandler() {

            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                if (data == null) return;

                Logger.json(data.toString());
                try {
                    UrlModel model = gson.fromJson(data.toString(), UrlModel.class);
                    String url = model.getUrl();
                    // Any url without http in it is treated as relative; for example /goods/1
                    // becomes BASE_URL followed by /goods/1.
                    if (!url.contains("http")) {
                        url = BaseApi.BASE_URL + url;
                    }
                    // A null url throws and ends in the catch below; no present value counts as "NO".
                    if ("YES".equals(model.getPresent())) {
                        // Presented pages slide in from below. Login and logout pages first clear
                        // all cookies and hide the back button, and logout also hides the menu.
                        Intent intent = new Intent(getActivity(), PopActivity.class);
                        intent.putExtra("url", url);
                        if (url.contains("pass-login")) {
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            intent.putExtra("isHasBack", false);
                        }
                        if (url.contains("pass-logout")) {
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            intent.putExtra("isHasBack", false);
                            intent.putExtra("isHasMenu", false);
                        }
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up);
                    } else {
                        // Pushed pages slide in from the right and carry the style through; the
                        // message page opens without a menu.
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("style", model.getStyle());
                        if(url.contains("my-message")){
                            intent.putExtra("isHasMenu", false);
                        }
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
                    }
                } catch (Exception e) {
                    // Covers malformed JSON as well as missing fields, and reports both with the
                    // same toast.
                    Logger.e(e, "Json解析异常");
                    Toast.makeText(context, "服务器返回数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 发送ExitApp广播并附带代码
     * @param code
     */
    protected void jumpMain(int code) {
        // Sends an implicit broadcast with action ExitApp; the receivers decide what the code
        // means.
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        intent.putExtra("CODE", code);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The wait dialog goes with the view; with the reference gone, onPageFinished skips it.
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
        materialDialog = null;
    }

    private class CustomWebViewClient extends WVJBWebViewClient {
        public CustomWebViewClient(WVJBWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Notifies the subclass after the bridge client has handled the start.
            callBackPageStart();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            callBackPageEnd();
            // Dismisses the attach-time dialog on the first finished page; later pages find it
            // already hidden.
            if (materialDialog != null && materialDialog.isShowing()) {
                materialDialog.dismiss();
            }
            // Reaching a login page means the session has ended: the stored islogin flag is
            // cleared, and the page is reopened as a PopActivity with no back button.
            if (url.contains("pass-login")) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("config",
                        Context.MODE_PRIVATE);
                // commit writes synchronously, so the flag is saved before the new activity
                // starts.
                sharedPreferences.edit().putBoolean("islogin", false).commit();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                Intent intent = new Intent(getActivity(), PopActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("style", "style01");
                intent.putExtra("isHasBack", false);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            // Checks run in this order, so a URL matching both keyword and checkout.html goes to
            // the keyword branch.
            if (url.contains("keyword")) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
            } else if (url.endsWith("checkout.html")) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("isHasBack", true);
                intent.putExtra("isHasMenu", false);
                startActivity(intent);
                context.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
            } else if (url.contains("logout.html?logoutsuccess=1")) {
                // 退出成功后清除登录状态，并以弹出页打开该地址
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("config",
                        Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("islogin", false).commit();
                Intent intent = new Intent(getActivity(), PopActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                context.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up);
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
                return result;
            }
            // Returning true stops this WebView from loading the URL, since it was opened in a new
            // activity; other URLs went to the bridge client above.
            return true;
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(context, "网络请求失败,请检查您的网络设置", Toast.LENGTH_SHORT).show();
            // The error layout is inflated with the application context and laid over the whole
            // WebView; refresh removes it and reloads the same page.
            final View errorView = View.inflate(AppManager.getInstance().getApplicationContext(), R.layout.activity_net_error, null);
            Button netRefresh = (Button) errorView.findViewById(R.id.btn_refresh);
            view.addView(errorView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            netRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.removeView(errorView);
                    view.reload();
                }
            });
        }

        /**
         * 控制接收ssl证书
         * @param view
         * @param handler
         * @param error
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Every SSL error cancels the load, whatever the certificate problem.
            handler.cancel();
        }
    }

    private class CustomWebChromeView extends WebChromeClient {
        WVJBWebView webView;

        public CustomWebChromeView(WVJBWebView webview) {
            webView = webview;
        }
    }

}
