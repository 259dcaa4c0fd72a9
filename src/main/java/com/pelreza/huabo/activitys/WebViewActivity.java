/*
 * Hosts a JS-bridge web view that loads the URL passed in the launching Intent and lets the page
 * drive native features through named bridge handlers. onCreate finds the views and sets up the
 * toolbar, a local payment-result receiver, the handlers and the web clients, and only then reads
 * the extras and loads the URL. Handlers that answer later (chooseImage, chooseImageMore,
 * qrcodescan) keep their response callback in a field. The answer is sent after a permission check
 * through the generated WebViewActivityPermissionsDispatcher, then an activity result or a
 * TakePhoto callback. EventBus RefreshEvents reload the page, and navigation requests open a new
 * WebViewActivity or a PopActivity.
 */
package com.pelreza.huabo.activitys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gzsll.jsbridge.WVJBWebView;
import com.gzsll.jsbridge.WVJBWebViewClient;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TException;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.orhanobut.logger.Logger;
import com.pelreza.huabo.R;
import com.pelreza.huabo.base.BaseActivity;
import com.pelreza.huabo.event.PageEvent;
import com.pelreza.huabo.event.RefreshEvent;
import com.pelreza.huabo.event.EventsHolder;
import com.pelreza.huabo.managers.AppManager;
import com.pelreza.huabo.models.AuthJsModel;
import com.pelreza.huabo.models.CallPhoneModel;
import com.pelreza.huabo.models.PayInfo;
import com.pelreza.huabo.models.ShareModel;
import com.pelreza.huabo.models.UrlExtendModel;
import com.pelreza.huabo.models.UrlModel;
import com.pelreza.huabo.module.other.data.SplashDataUtils;
import com.pelreza.huabo.network.NetWork;
import com.pelreza.huabo.network.api.BaseApi;
import com.pelreza.huabo.thirdplatform.WeChatPay;
import com.pelreza.huabo.thirdparty.ShareUtils;
import com.pelreza.huabo.util.ImageUtils;
import com.pelreza.huabo.zxing.CaptureActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@RuntimePermissions
public class WebViewActivity extends BaseActivity {
    protected WVJBWebView webview;
    protected Toolbar toolbar;
    protected TextView toolbar_title;
    protected LinearLayout line_title;
    /**
     * Shown in onPageStarted and hidden in onPageFinished and onDestroy.
     */
    private ProgressBar progressBar;
    /**
     * Pull-to-refresh reloads the web view; dealOtherUrl turns it off for shop-info pages, and
     * onPageFinished stops its spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by every handler that parses a bridge payload; getListPersonByGson builds its own
     * instance instead.
     */
    private Gson gson;
    //括号中的是类的名字，也可以是别的字符串。
    private static final String TAG = "WebViewActivity";
    // 拍照临时图片
    private static final String PHOTO_FILE_NAME = "temp_photo.png";
    /**
     * Output file for the crop step, created in the external storage root by crop().
     */
    private static final String PHOTO_FILE_NAME1 = "temp_photo1.png";

    // 照相请求码
    public static final int SCAN_REQUEST_CODE = 200;
    /**
     * onActivityResult only accepts a scan result when CaptureActivity returns this result code;
     * RESULT_OK is not checked for scans.
     */
    public static final int SCAN_RESULT_CODE = 333;

    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照

    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    // 图片文件
    private File tempFile;
    /**
     * Static, so every instance shares it. takeSuccess uses it to choose the reply: true (set by
     * crop) sends one base64 image to callback_upload; false (set by chooseImageMore) sends the
     * joined list to callback_uploadMore.
     */
    private static boolean isHeadPic;
    /**
     * Created on first use by getTakePhoto; always read through that method so it is never null.
     */
    private TakePhoto takePhoto;
    private static final boolean isMenu=false;

    /**
     * The only action PayReceiver is registered for. Senders must use LocalBroadcastManager,
     * because the receiver is not registered with the global context.
     */
    public static String PAY_ACTION = "pay.result.action";

    /**
     * Static, and overwritten from the Intent on every initView; onKeyDown reads the extra again
     * instead of this field.
     */
    private static boolean isHasBack = true;

    /**
     * The field starts true, but initView replaces it with the extra, which defaults to false.
     */
    private static boolean isHasMenu = true;

    /**
     * Time of the last back press on a page without back navigation. Public static, so all
     * instances share one double-press window.
     */
    public static long time = 0;

    /**
     * Held from the chooseImage request until takeSuccess replies after the crop.
     */
    WVJBWebView.WVJBResponseCallback callback_upload;
    /**
     * Held from qrcodescan until onActivityResult gets the scan text.
     */
    WVJBWebView.WVJBResponseCallback callback_scan;
    /**
     * Held from chooseImageMore until showImg replies with the joined images.
     */
    WVJBWebView.WVJBResponseCallback callback_uploadMore;

    public IntentFilter intentFilter;

    /**
     * Static and set by the callphone handler before the permission check, because showCallPhone
     * may run later, after the user grants the permission.
     */
    private static String PHONENUMBER = null;

    public LocalBroadcastManager localBroadcastManager;

    /**
     * Starts true, so the first onResume also resumes the web view; onPause sets it back.
     */
    private static boolean isOnPause = true;

    /**
     * The order matters. The web view must be found before initView hands it to initToolBar, and
     * every handler must be registered before putExtraDataDeal loads the URL, so the page can call
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webactivity);
        EventBus.getDefault().register(this);
        gson = new Gson();
        webview = (WVJBWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        // A pull reloads the current page; onPageFinished later clears the refreshing state.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                webview.reload();
            }
        });
        initView();
        initJsBridgeWebView(webview);
        initBroadCaseReceiver();
        initJsMethod();
        jPushDeal();
        putExtraDataDeal();
    }

    /**
     * Only for launches with isJpush. A present value of "NO" slides in from the right, any other
     * non-null value slides up from below, and a missing value keeps the default animation.
     */
    private void jPushDeal() {
        // jpush push home page dealing event
        boolean isJpush = getIntent().getBooleanExtra("isJpush", false);
        if (isJpush) {
            String present = getIntent().getStringExtra("present");
            if (present != null) {
                if (present.equals("NO")) {
                    context.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
                } else {
                    context.overridePendingTransition(R.anim.activity_enter_from_up, R.anim.activity_exit_to_down);
                }
            }
        }
    }

    /**
     * 从上个页面跳转过来，进行的处理
     */
    private void putExtraDataDeal() {
        // Reads the launch extras. style02 hides the title bar, search and category list pages
        // hide it too, and login or logout pages pan the window so the keyboard does not cover the
        // inputs. The URL is then loaded.
        String url = getIntent().getStringExtra("url");
        //style02  hide the title
        String style = getIntent().getStringExtra("style");
        if (style != null) {
            if (style.equals("style02")) {
                line_title.setVisibility(View.GONE);
            }
        }
        if (url != null) {
            if (url.contains("list.html?keyword") || url.contains("list.html?cat_id=")) {
                line_title.setVisibility(View.GONE);
            }
            if (url.contains("pass-login") || (url.contains("pass-logout"))) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
        //店铺处理
        dealOtherUrl(url);
        // Loading url
        webview.loadUrl(url);
    }

    /**
     * Store pages containing shop-info lose pull-to-refresh; the reason is not shown in this
     * class.
     */
    private void dealOtherUrl(String url) {
        if (url.contains("shop-info")) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * 头部信息处理
     *
     * @param url
     */
    private void headDeal(String url) {
        if (url.contains("list.html?keyword") || url.contains("list.html?cat_id=")) {
            line_title.setVisibility(View.GONE);
        }
        if (url.contains("pass-login") || (url.contains("pass-logout"))) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Loading url
        webview.loadUrl(url);
    }

    /**
     * 加载头部信息
     */
    private void initView() {
        // Views must be bound before putExtraDataDeal and onReceivedTitle touch line_title and
        // toolbar_title.
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        line_title = (LinearLayout) findViewById(R.id.line_title);
        // Back navigation defaults to true and the menu to false when the extras are absent; both
        // are passed to the base class's initToolBar.
        isHasBack = getIntent().getBooleanExtra("isHasBack", true);
        isHasMenu = getIntent().getBooleanExtra("isHasMenu",false);
        initToolBar(toolbar, isHasBack,isHasMenu, webview);
    }
    /**
     * Assigns the receiver field declared near the end of the class. onDestroy unregisters the
     * same instance, so this must run once per onCreate.
     */
    private void initBroadCaseReceiver() {
        /**注册广播*/
        receiver = new PayReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(PAY_ACTION);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }


    /**
     * On a root page (isHasBack false), the first press stores the time, shows a toast and
     * consumes the key. A second press within 2000 ms clears the splash cache and exits the app.
     * Example: presses at 10000 and 11500 give 1500 < 2000, so the app exits. Presses at 10000 and
     * 13000 give 3000, so time becomes 13000 and the toast shows again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                boolean isHasBack = getIntent().getBooleanExtra("isHasBack", true);
                if (!isHasBack) {
                    // 如果 两次按键时间间隔大于2秒，则不退出

                    if (System.currentTimeMillis() - time < 2000) {
                        SplashDataUtils.getInstance().clearMemoryAndDiskCache();
                        AppManager.getInstance().exit();
                    } else {
                        // 更新 time
                        time = System.currentTimeMillis();
                        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                // Reached on the exit path and whenever back navigation is allowed; web history is
                // never walked back, and the activity simply closes.
                finish();
                break;
        }

        // The back key is always reported as handled; other keys go to the base class.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    /**
     * Registers the bridge handlers, then installs the clients. CustomWebViewClient extends the
     * bridge's client class, so URLs it does not claim still go through the bridge's own handling.
     */
    private void initJsMethod() {
        jsBack();
        jsAddCart(webview);
        jsPresent(webview);
        jsPush(webview);
        wxPayMethod(webview);
        shareMethod(webview);
        authorizeMethod(webview);
        picUploadMethod(webview);
        jsScan(webview);
        jsCallPhone(webview);
        jsSavePic(webview);
        jsShearPlate(webview);
        webview.setWebViewClient(new CustomWebViewClient(webview));
        webview.setWebChromeClient(new CustomWebChromeClient(webview));
    }

    /**
     * 复制文本到剪贴板
     *
     * @param webview
     */
    private void jsShearPlate(final WVJBWebView webview) {
        // Copies the payload's string form as plain text. The toast appears before the copy, and
        // the page gets no reply.
        webview.registerHandler("shearPlate", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Toast.makeText(WebViewActivity.this, "已复制文本到剪切板", Toast.LENGTH_SHORT).show();

                String clipText = data.toString();
                ClipboardManager clipboard = (ClipboardManager)
                        context.getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", clipText);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * Only runs when the payload text contains "http". The payload is parsed as a JSON string
     * array, and each entry is downloaded and decoded on the IO thread, then saved to the gallery
     * on the main thread. The success toast appears as soon as the downloads start, before any of
     * them finish.
     */
    private void jsSavePic(final WVJBWebView webview) {
        webview.registerHandler("savemorepic", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Logger.d(data.toString());
                String clipText = data.toString();
                // just process the http url
                if (clipText.contains("http")) {
                    List<String> listStr = getListPersonByGson(data.toString());
                    for (int i = 0; i < listStr.size(); i++) {
                        NetWork.downPicApi().downloadPicFromNet(listStr.get(i))
                                .subscribeOn(Schedulers.io())
                                .map(new Func1<ResponseBody, Bitmap>() {
                                    @Override
                                    public Bitmap call(ResponseBody responseBody) {
                                        InputStream is = responseBody.byteStream();
                                        Bitmap bitmap = com.blankj.utilcode.util.ImageUtils.getBitmap(is);
                                        // Closes the body once the stream is decoded, so the
                                        // connection is released before the bitmap moves to the
                                        // main thread.
                                        responseBody.close();
                                        return bitmap;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Bitmap>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // One toast per failed image; the other downloads keep
                                        // going.
                                        Toast.makeText(WebViewActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(Bitmap bt) {
                                        ImageView img_temp = new ImageView(context);
                                        img_temp.setImageBitmap(bt);
                                        img_temp.setVisibility(View.VISIBLE);
                                        ImageUtils.INSTANCE.saveBitmapToGallery(WebViewActivity.this, bt);
                                    }
                                });
                    }
                    Toast.makeText(WebViewActivity.this, "已保存到手机相册中", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Turns a JSON array of strings into a list; for example ["a.png","b.png"] gives two entries.
     * Gson throws JsonSyntaxException on a malformed array, and the empty ArrayList is always
     * replaced by the parsed result.
     */
    public List<String> getListPersonByGson(String gsonString) {
        List<String> list = new ArrayList<String>();
        Gson gson = new Gson();
        list = gson.fromJson(gsonString, new TypeToken<List<String>>() {
        }.getType());

        return list;
    }

    /**
     * 其他地方刷新
     * @param event
     */
    @Subscribe
    public void onBackRefreshEvent(RefreshEvent event) {
        webview.reload();
    }

    /**
     * 页面关闭
     */
    private void jsBack() {
        // A payload of "true" posts a RefreshEvent before closing, so the pages below reload. Any
        // other value just closes, with a left-to-right slide.
        webview.registerHandler("back", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                String isRefersh = data.toString();
                if (isRefersh.equals("true")) {
                    EventBus.getDefault().post(new RefreshEvent());
                }
                context.finish();
                context.overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
            }
        });
        // Closes with the same slide as back, but never posts a refresh.
        webview.registerHandler("pop", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                context.finish();
                context.overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
            }
        });

        // Finishes first and then always posts a RefreshEvent, with no custom transition.
        webview.registerHandler("splishBack", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Logger.d("splishBack");
                WebViewActivity.this.finish();
                EventBus.getDefault().post(new RefreshEvent());
            }
        });
    }

    /**
     * 广播更新购物车
     *
     * @param webview
     */
    private void jsAddCart(WVJBWebView webview) {
        // Posts an empty PageEvent; the payload is ignored and the page gets no reply.
        webview.registerHandler("addcart", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                EventBus.getDefault().post(new PageEvent());
            }
        });
    }

    /**
     * 登录相关，包括显示登录页、登录失败、登录成功
     *
     * @param webview
     */
    private void jsPresent(WVJBWebView webview) {
        webview.callHandler("inPresent", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Logger.d("inPresent=");
            }
        });
        // Closes with a downward slide, the reverse of the upward entry used for presented pages.
        webview.registerHandler("disPresent", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Logger.d("disPresent=");
                WebViewActivity.this.finish();
                WebViewActivity.this.overridePendingTransition(R.anim.activity_enter_from_up, R.anim.activity_exit_to_down);
            }
        });
        webview.registerHandler("onDisPresent", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Logger.d("onDisPresent=");
            }
        });
        webview.registerHandler("loginCallback", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Logger.d("loginCallback");
            }
        });
        /**登录成功，设置本地偏好中的状态标志*/
        webview.registerHandler("loginsuccess", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Logger.d("loginsuccess=");
                SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("islogin", true).commit();
                EventBus.getDefault().post(new EventsHolder());
            }
        });
        /**登出*/
        webview.registerHandler("logoutsuccess", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Logger.d("logoutsuccess");
                SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("islogin", false).commit();
            }
        });
    }


    /**
     * 处理页面内跳转
     *
     * @param webview
     */
    private void jsPush(final WVJBWebView webview) {
        // Accepts two payload shapes: a flat object with url, or one whose url sits under content.
        // A URL without "http" gets BASE_URL prepended; for example {"url":"/cart.html"} becomes
        // BASE_URL + "/cart.html". present and style are always read from the flat model, even
        // when the url came from content. Only JsonSyntaxException is caught, and it shows a
        // toast.
        webview.registerHandler("push", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                if (data != null) {
                    Logger.json(data.toString());
                    try {
                        // 第一种格式判断
                        UrlModel urlModel = gson.fromJson(data.toString(), UrlModel.class);
                        String currentUrl = urlModel.getUrl();
                        if (TextUtils.isEmpty(currentUrl)) {
                            // 第二种格式判断
                            UrlExtendModel urlExtendModel = gson.fromJson(data.toString(), UrlExtendModel.class);
                            currentUrl = urlExtendModel.getContent().getUrl();
                        }
                        if (!currentUrl.contains("http")) {
                            currentUrl = BaseApi.BASE_URL + currentUrl;
                        }

                        // "YES" opens PopActivity sliding up and, for login pages, removes every
                        // cookie first. Anything else, including a missing value, opens another
                        // WebViewActivity sliding from the right.
                        if ("YES".equals(urlModel.getPresent())) {
                            Intent intent = new Intent(context, PopActivity.class);
                            if (currentUrl.contains("pass-login")) {
                                CookieManager cookieManager = CookieManager.getInstance();
                                // 移除所有本地Cookie
                                cookieManager.removeAllCookie();
                            }
                            intent.putExtra("url", currentUrl);
                            intent.putExtra("style", urlModel.getStyle());
                            startActivity(intent);
                            WebViewActivity.this.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up);
                        } else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", currentUrl);
                            intent.putExtra("style", urlModel.getStyle());
                            startActivity(intent);
                            WebViewActivity.this.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        Toast.makeText(WebViewActivity.this, "服务器返回数据异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 微信支付
     */
    private void wxPayMethod(WVJBWebView webview) {
        // Builds PayInfo from the payload, sets its appid here rather than taking it from the
        // page, and hands it to WeChatPay. Result broadcasts with PAY_ACTION reach PayReceiver.
        webview.registerHandler("wxpay", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                PayInfo info = gson.fromJson(data.toString(), PayInfo.class);
                info.setAppid("YOUR_WECHAT_APP_ID");
                WeChatPay.pay(context, info);
            }
        });
    }

    /**
     * 分享处理
     */
    private void shareMethod(final WVJBWebView webview) {
        // An icon without "//" becomes BASE_URL + "/" + icon, so "img/a.png" becomes BASE_URL +
        // "/img/a.png". A url without "//" is joined with no slash added. Any exception, including
        // a missing url, is only printed, and the page gets no reply.
        webview.registerHandler("share", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Logger.d("share=" + data);
                try {
                    ShareModel model = gson.fromJson(data.toString(), ShareModel.class);
                    String icon = model.getIcon();
                    String url = model.getUrl();
                    if (icon != null) {
                        if (!icon.contains("//")) {
                            icon = BaseApi.BASE_URL + "/" + icon;
                        }
                    }
                    if (!url.contains("//")) {
                        url = BaseApi.BASE_URL + url;
                    }
                    String shareType = model.getType();
                    String price = model.getPrice();
                    String shop_id = model.getShop_id();
                    String brief = model.getBrief();
                    String avatar = model.getAvatar();
                    /**设置分享数据*/
                    ShareUtils.showShare(context, model.getTitle(), model.getDesc(), icon, url
                            , model.getCommodityCard(), shareType, price, shop_id, brief, avatar,webview);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 第三方登录
     *
     * @param webview
     * @throws JsonSyntaxException
     */
    private void authorizeMethod(final WVJBWebView webview) throws JsonSyntaxException {
        // The channel picks the ShareSDK platform. Both "weibo" and "sina" map to SinaWeibo, and
        // an unknown channel does nothing.
        webview.registerHandler("trustLogin", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Logger.d(data.toString());
                Logger.json(data.toString());
                if (data != null) {
                    AuthJsModel authJsModel = gson.fromJson(data.toString(), AuthJsModel.class);
                    String channel = authJsModel.getChannel();
                    switch (channel) {
                        case "qq":
                            //授权
                            authorize(QQ.NAME, callback, authJsModel.getCallback(), authJsModel.getState());
                            break;
                        case "wechat":
                            //授权
                            authorize(Wechat.NAME, callback, authJsModel.getCallback(), authJsModel.getState());
                            break;
                        case "weibo":
                            //授权
                            authorize(SinaWeibo.NAME, callback, authJsModel.getCallback(), authJsModel.getState());
                            break;
                        case "sina":
                            //授权
                            authorize(SinaWeibo.NAME, callback, authJsModel.getCallback(), authJsModel.getState());
                            break;
                    }
                }
            }
        });
    }

    /**
     * 图片上传
     *
     * @param webview
     */
    private void picUploadMethod(final WVJBWebView webview) {
        // Keeps the callback, then lets the user pick camera or gallery. The reply comes from
        // takeSuccess once the crop is done.
        webview.registerHandler("chooseImage", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                callback_upload = callback;
                Logger.json(data.toString());
                showList();
            }
        });

        // Sets isHeadPic false so takeSuccess goes to showImg, then opens TakePhoto's multi-picker
        // with a limit of 5 images.
        webview.registerHandler("chooseImageMore", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                callback_uploadMore = callback;
                isHeadPic = false;
                getTakePhoto();
                takePhoto.onPickMultiple(5);
            }
        });


    }

    /**
     * Created lazily and wrapped in the proxy from TakePhotoInvocationHandler bound to this
     * activity, so later calls such as onPickMultiple and onCrop go through that proxy.
     */
    @Override
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }


    /**
     * Item 0 goes to the camera and item 1 to the gallery, each behind its permission check.
     * Dismissing the dialog leaves callback_upload unanswered.
     */
    public void showList() {
        new MaterialDialog.Builder(this)
                .title(R.string.file_title)
                .items(R.array.file_social)
                .theme(Theme.LIGHT)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            WebViewActivityPermissionsDispatcher.showCameraWithCheck(WebViewActivity.this);
                        } else if (which == 1) {
                            WebViewActivityPermissionsDispatcher.showPhotoWithCheck(WebViewActivity.this);
                        }
                    }
                }).show();
    }

    /**
     * Keeps the callback and asks for the camera permission before starting CaptureActivity; the
     * text is returned in onActivityResult.
     */
    private void jsScan(WVJBWebView webview) {
        webview.registerHandler("qrcodescan", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Log.d("qrcodescan", "qrcodescan");
                callback_scan = callback;
                WebViewActivityPermissionsDispatcher.showCameraScanWithCheck(WebViewActivity.this);
            }
        });
    }

    private void jsCallPhone(final WVJBWebView webview) {
        /**
         * 拨打电话，进入电话页
         */
        webview.registerHandler("callphone", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                CallPhoneModel callPhoneModel = gson.fromJson(data.toString(), CallPhoneModel.class);
                PHONENUMBER = callPhoneModel.getPhone();
                WebViewActivityPermissionsDispatcher.showCallPhoneWithCheck(WebViewActivity.this);
            }
        });

        // The QQ number is read from the model's phone field and copied to the clipboard as plain
        // text.
        webview.registerHandler("callqq", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Toast.makeText(WebViewActivity.this, "已复制qq号到剪切板", Toast.LENGTH_SHORT).show();
                CallPhoneModel callPhoneModel = gson.fromJson(data.toString(), CallPhoneModel.class);
                String qq = callPhoneModel.getPhone();
                ClipboardManager clipboard = (ClipboardManager)
                        context.getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", qq);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * Shown when a permission was permanently denied. The positive button opens this app's
     * settings page, and the negative button toasts and dismisses.
     */
    public void showBasicNoTitle(String content) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content(content)
                .positiveText(R.string.agree)
                .negativeText(R.string.disagree)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.NEGATIVE) {
                            Toast.makeText(WebViewActivity.this, "取消", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else if (which == DialogAction.POSITIVE) {
                            jumpSetting();
                        }
                    }
                })
                .show();
    }

    /**
     * From SDK 9 on, it opens the app details settings for this package through a package: URI.
     * Older versions get an explicit settings component with the package name as an extra.
     * NEW_TASK lets the settings screen start in its own task.
     */
    private void jumpSetting() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * 相册
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showPhoto() {
        gallery();
    }

    /**
     * 照相
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void showCamera() {
        camera();
    }

    /**
     * 扫码
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void showCameraScan() {
        cameraScan();
    }

    /**
     * 拨打电话
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void showCallPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PHONENUMBER));
        startActivity(intent);
    }

    /**
     * The request code ties the result to the scan branch of onActivityResult.
     */
    private void cameraScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, SCAN_REQUEST_CODE);
        WebViewActivity.this.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }


    /**
     * 相册、相机或者读取内存卡
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPhotoNeverAskAgain() {
        showBasicNoTitle(getString(R.string.permission_camera));
    }

    /**
     * 相机
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        showBasicNoTitle(getString(R.string.permission_camera));
    }

    /**
     * 电话
     */
    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void onCallPhoneNeverAskAgain() {
        showBasicNoTitle(getString(R.string.permission_callphone));
    }

    /**
     * On success it builds BASE_URL + backUrl + "?access_token=" + token + "&openid=" + userId +
     * "&state=" + BASE_URL + state. For example, backUrl "/bind" and state "/home" give
     * BASE_URL/bind?access_token=T&openid=U&state=BASE_URL/home. The URL is sent to the page's
     * callback and also loaded. Errors are only logged, and cancel does nothing.
     */
    public void authorize(String name, final WVJBWebView.WVJBResponseCallback callBack, final String backUrl, final String state) {
        // 得到第三方平台模型
        final Platform plateName = ShareSDK.getPlatform(name);
        plateName.setPlatformActionListener(new PlatformActionListener() {  // 自定义一个事件监听
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // 授权成功，platform信息有自己的数据库，可以获取
                // 得到uuid
                final String callBackUrl = BaseApi.BASE_URL + backUrl + "?access_token=" + platform.getDb().getToken() + "&openid=" + platform.getDb().getUserId()
                        + "&state=" + BaseApi.BASE_URL + state;
                // The web view and the bridge callback are touched here, so the work is posted to
                // the UI thread rather than run on the listener's thread.
                WebViewActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        callBack.callback(callBackUrl);
                        webview.loadUrl(callBackUrl);
                    }
                });
            }

            public void onError(Platform platform, int i, Throwable throwable) {
                Logger.d(throwable.getMessage());
            }

            public void onCancel(Platform platform, int i) {
            }
        });
        // removeAccount runs right after authorize() starts, not after it completes, and clears
        // the platform's stored user data.
        plateName.authorize();
        // 注意 这里需要删除平台用户数据
        plateName.removeAccount(true);
    }

    // 跳转到主界面
    protected void jumpMain(int recode) {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        intent.putExtra("CODE", recode);
        sendBroadcast(intent);
        super.finish();
    }

    /**
     * For the gallery, any non-null data goes to crop, and resultCode is not checked. For the
     * camera, RESULT_OK plus mounted storage crops tempFile. For the scanner, result code 333 with
     * non-empty scanResult text is returned to callback_scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                crop(uri);
            }

        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
            // 从相机返回的数据
            if (hasSdcard()) {
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SCAN_REQUEST_CODE && resultCode == SCAN_RESULT_CODE) {
            String r = data.getStringExtra("scanResult");
            if (!TextUtils.isEmpty(r)) {
                Logger.d(r);
                callback_scan.callback(r);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WebViewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 从相册获取2
     */
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

    }

    /**
     * 从相机获取2
     */
    public void camera() {

        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (hasSdcard()) {
            tempFile = new File(Environment.getExternalStorageDirectory(),
                    PHOTO_FILE_NAME);

            Uri uri = android.support.v4.content.FileProvider.getUriForFile(this, "com.pelreza.huabo.fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }

    /**
     * The crop writes to temp_photo1.png. isHeadPic is set before cropping so takeSuccess replies
     * to callback_upload. setWithOwnCrop(false) asks TakePhoto for an external crop app instead of
     * its built-in cropper. The local tempFile hides the field.
     */
    private void crop(Uri uri) {
        //同理新截取的文件名
        File tempFile = new File(Environment.getExternalStorageDirectory(),
                PHOTO_FILE_NAME1);
        Uri outputUri = Uri.fromFile(tempFile);
        try {
            isHeadPic = true;
            CropOptions cropOptions = new CropOptions.Builder().setWithOwnCrop(false).create();
            getTakePhoto().onCrop(uri, outputUri, cropOptions);
        } catch (TException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * For a single image, the original file is decoded and base64-encoded, and
     * "data:image/png;base64," is prepended. If decoding fails, jsonResult stays null and the
     * reply ends in the text null. Otherwise the picked images go to showImg.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        if (isHeadPic) {
            String jsonResult = null;
            try {
                File file = new File(result.getImage().getOriginalPath());
                jsonResult = ImageUtils.INSTANCE.bitmapToBase64(com.blankj.utilcode.util.ImageUtils.getBitmap(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback_upload.callback("data:image/png;base64," + jsonResult);
        } else {
            showImg(result.getImages());
        }
    }

    private void showImg(ArrayList<TImage> images) {
        StringBuilder pictures = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            try {
                File file = new File(images.get(i).getOriginalPath());
                Bitmap bitmap_uncompress = com.blankj.utilcode.util.ImageUtils.getBitmap(file);
                Bitmap bitmap_compress = com.blankj.utilcode.util.ImageUtils.bytes2Bitmap(com.blankj.utilcode.util.ImageUtils.compressByQuality(bitmap_uncompress, 50));
                String jsonResult = ImageUtils.INSTANCE.bitmapToBase64(bitmap_compress);
                pictures.append("data:image/png;base64," + jsonResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(i<images.size()-1){
                pictures.append("@");
            }
        }
        callback_uploadMore.callback(pictures);
    }

    /**
     * errCode defaults to -100 when absent. -2 closes this page, 0 reloads it so the page can show
     * the new state, and every other code is only logged.
     */
    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            int errCode = intent.getIntExtra("errCode", -100);
            String errStr = intent.getStringExtra("errStr");
            Logger.d("type=" + type + ",errCode=" + errCode + ",errStr=" + errStr);

            if (errCode == -2) {
                WebViewActivity.this.finish();
            }


            if (errCode == 0) {
                WebViewActivity.this.webview.reload();
            }
            Log.i(TAG, "type=" + type + ",errCode=" + errCode + ",errStr=" + errStr);
        }

    }

    public PayReceiver receiver = null;

    /**
     * Installed in initJsMethod; it extends the bridge client, so URLs it does not claim still go
     * through the bridge.
     */
    private class CustomWebViewClient extends WVJBWebViewClient {
        public CustomWebViewClient(WVJBWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
            Log.d("shouldOverrideUrl=", url);
            if (url.contains(("html?addr_id="))) {
                WebViewActivity.this.finish();
                WebViewActivity.this.context.overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
            }

            if (url.contains("alipay")) {
                final PayTask task = new PayTask(WebViewActivity.this);
                final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(orderInfo)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final H5PayResultModel result = task.h5Pay(orderInfo, true);
                            if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                Logger.d(result.getResultCode());
                                Logger.d(result.getReturnUrl());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl(result.getReturnUrl());
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    webView.loadUrl(url);
                }
            } else if (url.contains("signup_modify")) {
                // 相关交互设置
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("isHasBack", true);
                startActivity(intent);
                WebViewActivity.this.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
            } else {
                // Logout clears the login flag and every cookie, and starts a fresh root page
                // (isHasBack false) at the same URL, finishing this one. It still falls through to
                // the bridge's handling.
                if (url.contains("pass-logout")) {
                    // 登出时清除缓后再进行跳转
                    SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("islogin", false).commit();
                    Intent intent=new Intent(WebViewActivity.this,WebViewActivity.class);
                    //webview缓存处理
                    CookieManager cookieManager = CookieManager.getInstance();
                    // 移除所有本地Cookie
                    cookieManager.removeAllCookie();
                    intent.putExtra("isHasBack",false);
                    intent.putExtra("url",url);
                    startActivity(intent);
                    WebViewActivity.this.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up);
                    WebViewActivity.this.finish();
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
            return true;
        }

        //web视图开始加载的时候
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        //web视图结束加载的时候
        @Override
        public void onPageFinished(WebView view, String url) {
            // Null checks guard late callbacks after the views are torn down; stopping the spinner
            // ends a pull-to-refresh.
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        //网络错误
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            // Puts a full-size error layout over the web view, inflated with the application
            // context. Its button removes that overlay and reloads, and each new error adds one
            // more overlay.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(context, "网络请求失败,请检查您的网络设置", Toast.LENGTH_SHORT).show();
            final View errorView = View.inflate(AppManager.getInstance().getApplicationContext(), R.layout.activity_net_error, null);
            Button netRefresh = (Button) errorView.findViewById(R.id.btn_refresh);
            view.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            netRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.removeView(errorView);
                    view.reload();
                }
            });
        }

        // 证书错误时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling means a page with a certificate error never loads, and the user is not
            // asked.
            handler.cancel();
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        public CustomWebChromeClient(WVJBWebView webview) {
            webView = webview;
        }

        WVJBWebView webView;

        /**
         * A title is shown only when the title bar is visible and the title is non-empty and has
         * no "http", so bare URLs reported as titles are ignored.
         */
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (toolbar_title != null && line_title.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(title) && !title.contains("http")) {
                toolbar_title.setText(title);
            } else if (line_title.getVisibility() == View.GONE) {
                line_title.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calls the web view's onPause by reflection, and marks the state so the next onResume resumes
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webview != null) {
                webview.getClass().getMethod("onPause").invoke(webview, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes only when paused before; isOnPause starts true, so the first resume also runs.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (isOnPause) {
                if (webview != null) {
                    webview.getClass().getMethod("onResume").invoke(webview, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressBar.setVisibility(View.GONE);
        localBroadcastManager.unregisterReceiver(receiver);
        receiver = null;
        intentFilter = null;
        localBroadcastManager = null;
        EventBus.getDefault().unregister(this);
    }

}
