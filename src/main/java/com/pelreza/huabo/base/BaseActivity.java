/*
 * Supplies older screens with a toolbar back button, the bridge web view's setup, and a TakePhoto
 * instance that receives the screen's activity results and permission answers. TakePhoto is built
 * lazily and wrapped by TakePhotoInvocationHandler, so each of its calls passes through invoke()
 * for a permission check first. When that check has to wait for the user, invoke() keeps the
 * call's InvokeParam, and onRequestPermissionsResult later hands it back to PermissionManager
 * together with the user's answer. Subclasses override only the take callbacks they need.
 */
package com.pelreza.huabo.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.gzsll.jsbridge.WVJBWebView;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.orhanobut.logger.Logger;
import com.pelreza.huabo.R;

/**
 * 旧版页面的基类: toolbar, the bridge web view's settings and TakePhoto.
 */
public class BaseActivity extends com.pelreza.huabo.view.BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Points to this same screen once onCreate has run; it is null before that.
     */
    public BaseActivity context;
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto is created and restores its saved state before super.onCreate, so it is ready
        // before any subclass setup that may use it.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * The toolbar's back closes the screen; this version has no toolbar menu.
     */
    protected void initToolBar(Toolbar toolbar, boolean hasBack, boolean hasMenu, WVJBWebView webview) {
        // An empty title keeps the activity's label off the toolbar once it becomes the action
        // bar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (hasBack) {
            toolbar.setNavigationIcon(R.mipmap.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAnimation();
                }
            });
        }
    }

    /**
     * The settings, user agent and cookies of the bridge web view, as base/BaseFragment sets them.
     */
    protected void initJsBridgeWebView(WVJBWebView webView) {
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings webSettings = webView.getSettings();
        // Third-party cookies and the mixed-content mode exist only from API 21; compatibility
        // mode lets an https page load some http resources instead of blocking all of them.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The suffix is appended to the stock user agent rather than replacing it, so pages still
        // see the usual browser string followed by the suffix.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ",VMCHybirdAPP-Android");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webView.requestFocus();
    }

    public TakePhoto getTakePhoto() {
        // The instance is built once; the proxy from bind routes each TakePhoto call through
        // invoke() for a permission check before it runs.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto gets the camera or album result before the parent activity's own handling
        // runs.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Maps the answer to a permission type, then acts on the call kept in invokeParam, which
        // holds the last call that had to wait.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a waiting call is kept; a granted or denied check returns at once and leaves any
        // earlier saved call in place.
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Logger.d("takeFail: " + msg);
    }

    @Override
    public void takeCancel() {
    }
}
