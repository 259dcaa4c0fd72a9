/*
 * Hosts a single web page in an X5 WebView and connects it to native features through named
 * JavaScript bridge handlers: photo and file picking, image saving, dialing, a shade overlay,
 * login helpers and pull-to-refresh. onCreate builds the TakePhoto proxy, sets the layout,
 * registers with EventBus, registers every bridge handler and client, and only then loads the URL
 * from the intent. Bridge callbacks and WebView file-chooser callbacks are parked in fields and
 * answered later, from onActivityResult or takeSuccess. Permission results go to both TakePhoto's
 * PermissionManager and EasyPermissions. The page's URLs also steer native state: toolbar
 * visibility, refresh enabling, payment and back navigation.
 */
package com.pelreza.huabo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.AppUtils
import com.gzsll.jsbridge.x5.WVJBWebView
import com.gzsll.jsbridge.x5.WVJBWebViewClient
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.pelreza.huabo.event.PageEvent
import com.pelreza.huabo.event.RefreshEvent
import com.pelreza.huabo.jsbridge.JsBridge
import com.pelreza.huabo.thirdplatform.ShareDialog
import com.pelreza.huabo.util.ImageUtils
import com.pelreza.huabo.view.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

/**
 * TakeResultListener lets TakePhoto report multi-image picks to takeSuccess. InvokeListener routes
 * TakePhoto's permission checks through invoke. PermissionCallbacks receives EasyPermissions grant
 * and deny results.
 */
class WebViewActivity : BaseActivity() ,TakePhoto.TakeResultListener,InvokeListener,EasyPermissions.PermissionCallbacks{

    companion object

    /**
     * 启动样式
     */
    private var pageStyle:String?=null

    /**
     * 启动URL
     */
    private var startUrl:String?=null

    /**
     * 当前加载的Url
     */
    private var currentUrl:String?=null

    /**
     * 选择图片的回调
     */
    private var chooseImageCallback: WVJBWebView.WVJBResponseCallback?=null

    /**
     * 选择多张图片的回调
     */
    private var pickImagesCallback: WVJBWebView.WVJBResponseCallback?=null

    /**
     *  图片选择类
     */
    private var takePhotoInstance: TakePhoto?=null

    /**
     *  等待授权的调用参数
     */
    private var invokeParam: InvokeParam?=null

    /**
     *  电话号码
     */
    private var phoneNumber:String?=null

    /**
     * 是否显示遮罩
     */
    private var shadeShown:Boolean=false

    /**
     * 文件选择回调(单个)
     */
    private var uploadCallback: ValueCallback<Uri>?=null

    /**
     * 文件选择回调(多个)
     */
    private var filePathCallback: ValueCallback<Array<Uri>>?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The TakePhoto proxy is created and given the saved state before anything else, so it
        // exists before any result or permission callback can reach it.
        getOrCreateTakePhoto().onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        // The layout must be set before initWebView, because the synthetic view references such as
        // mX5WebView and refreshLayout resolve from it.
        setContentView(R.layout.activity_web_view)
        EventBus.getDefault().register(this)
        initWebView()
        // Loading runs last, so every bridge handler is already registered when the page starts
        // calling them.
        loadIntentUrl()
    }

    /**
     * 下拉刷新回调
     */
    private fun setupRefreshLayout() {
        refreshLayout.setEnabled(true)
        refreshLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(layout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                // The spinner is closed at once rather than when the reload finishes.
                refreshLayout.finishRefresh()
                mX5WebView.reload()
            }
        })
    }

    private fun getOrCreateTakePhoto(): TakePhoto {
        // Built lazily and reused. TakePhotoImpl is wrapped by TakePhotoInvocationHandler, so its
        // calls pass through this activity's invoke permission check first.
        takePhotoInstance = takePhotoInstance ?: TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
        return takePhotoInstance as TakePhoto
    }

    /**
     * 初始化设置相关
     */
    private fun initWebView() {
        // If any registration throws, the trace is printed and the remaining steps are skipped,
        // including setting the WebView clients.
        try {
            setupRefreshLayout()

            val mJsBridge=JsBridge(this, mX5WebView,false)
            /**
             * 注入login相关方法
             */
            mJsBridge.registerLoginHandlers()
            // currentUrl is still null at this point, because only onPageStarted assigns it.
            mJsBridge.registerAppServiceHandler(currentUrl)
            mJsBridge.registerStopRefreshHandler(refreshLayout)
            registerImageBridges()
            registerSaveImageBridge()
            registerCallPhoneBridge()
            registerShadeBridge()


            /**
             * WebView初始化相关
             */
            mX5WebView.webViewClient = CustomWebViewClient()
            mX5WebView.webChromeClient = CustomChromeClient()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerShadeBridge() {
        // Disables swipe-back and records shadeShown, so the next back press closes the shade
        // instead of leaving the page. The bridge callback is never answered.
        mX5WebView.registerHandler("showshade", object : WVJBWebView.WVJBHandler {
            override fun request(data: Any?, callback: WVJBWebView.WVJBResponseCallback?) {
                swipeBackLayout.setEnabled(false)
                swipeBackLayout.setEnableGesture(false)
                shadeShown = true
            }
        })
    }

    private fun registerCallPhoneBridge() {
        mX5WebView.registerHandler("callphone", object : WVJBWebView.WVJBHandler {
            override fun request(data: Any?, callback: WVJBWebView.WVJBResponseCallback?) {
                try {
                    // The number is kept in a field because phoneTask takes no arguments and may
                    // run again after the permission is granted. Data that is null or not a JSON
                    // object with "phone" ends in the catch.
                    phoneNumber = JSONObject.parseObject(data.toString()).getString("phone")
                    phoneTask()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     *  注入图片上传相关的方法
     */
    private fun registerImageBridges() {
        mX5WebView.registerHandler("chooseImage", object : WVJBWebView.WVJBHandler {
            override fun request(data: Any?, callback: WVJBWebView.WVJBResponseCallback?) {
                // This callback is answered only by sendCameraResult, after a camera result with
                // request code 103.
                chooseImageCallback = callback
                showChooseDialog()
            }
        })

        mX5WebView.registerHandler("chooseImageMore", object : WVJBWebView.WVJBHandler {
            override fun request(data: Any?, callback: WVJBWebView.WVJBResponseCallback?) {
                pickImagesCallback = callback
                // Allows at most 5 images. The picked files arrive in takeSuccess, which answers
                // pickImagesCallback.
                getOrCreateTakePhoto().onPickMultiple(5)
            }
        })
    }

    /**
     * 选择拍照或相册
     */
    private fun showChooseDialog() {
        // Item index 0 starts the camera flow and index 1 the gallery flow. Any other index does
        // nothing.
        MaterialDialog.Builder(this)
                .title(R.string.file_title)
                .items(R.array.file_social)
                .theme(Theme.LIGHT)
                .itemsCallback { dialog, view, which, text ->
                    if (which == 0) {
                        cameraTask()
                    } else if (which == 1) {
                        galleryTask()
                    }
                }
                .show()
    }

    /**
     * 启动相册
     */
    @AfterPermissionGranted(303)
    @SuppressLint("ObsoleteSdkInt")
    private fun galleryTask() {
        // Both storage permissions are required. If either is missing, a request is made with code
        // 303. Because of @AfterPermissionGranted(303), EasyPermissions runs galleryTask again
        // once all are granted. Below Jelly Bean nothing happens.
        if (EasyPermissions.hasPermissions(this
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchPickImage()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                EasyPermissions.requestPermissions(this
                        , getString(R.string.permission_gallery)
                        , 303 ,Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

    }

    private fun launchPickImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        // The pick intent starts only if some app can handle it. Otherwise nothing happens and
        // chooseImageCallback is left unanswered. Code 104 is cropped in onActivityResult.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, 104)
        }
    }

    /**
     * 是否授权拨打电话
     */
    @AfterPermissionGranted(304)
    private fun phoneTask() {
        if (EasyPermissions.hasPermissions(this,Manifest.permission.CALL_PHONE)) {
            // ACTION_DIAL opens the dialer with the number filled in. It does not place the call
            // itself.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)))
        } else {
            // Code 304 matches the annotation, so phoneTask runs again with the stored phoneNumber
            // after the grant.
            EasyPermissions.requestPermissions(this
                    , getString(R.string.permission_phone)
                    , 304, Manifest.permission.CALL_PHONE)
        }
    }


    /**
     * 打开相机
     */
    @AfterPermissionGranted(302)
    private fun cameraTask() {
        try {
            // Missing camera permission leads to a request with code 302, which re-runs cameraTask
            // through its annotation. Exceptions from opening the camera are only logged.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                ImageUtils.openCamera(this)
            } else {
                EasyPermissions.requestPermissions(this
                        , getString(R.string.permission_camera)
                        , 302, Manifest.permission.CAMERA)
            }
        } catch (e: Exception) {
            Logger.d(e.message)
            e.printStackTrace()
        }
    }

    /**
     * 权限赋予/撤回
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Logger.d("onPermissionsDenied=$requestCode")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Logger.d("onPermissionsGranted=$requestCode")
        // Besides the annotated re-runs, only request code 102 restarts cameraTask here. Every
        // other code is only logged.
        when(requestCode){
            102->{cameraTask()}
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Each result goes first to PermissionManager, which can resume the saved invokeParam, and
        // then to EasyPermissions. EasyPermissions fires onPermissionsGranted or
        // onPermissionsDenied and the matching @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
        // 交给EasyPermissions分发授权结果
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this)
    }

    /**
     * 回调Activity权限处理
     */
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        // The permission check is for the TakePhoto method about to run. A null invokeParam throws
        // here.
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        /* 如果当前未授权，则保存invokeParam参数 */
        if (PermissionManager.TPermissionType.WAIT == type) {
            // WAIT means a permission request is pending. The call is kept so
            // handlePermissionsResult can replay it once the user answers.
            this.invokeParam=invokeParam
        }
        return type
    }

    /**
     * 保存图片监听
     */
    private fun registerSaveImageBridge() {
        mX5WebView.registerHandler("savemorepic", object : WVJBWebView.WVJBHandler {
            override fun request(data: Any?, callback: WVJBWebView.WVJBResponseCallback?) {
                // The bridge data must parse as a JSON array, which is passed whole to ImageUtils.
                // No reply is sent to the page.
                ImageUtils.downloadAndSaveImages(this@WebViewActivity,JSONObject.parseArray(data.toString()))
            }
        })
    }

    /**
     * 刷新页面
     */
    @Subscribe
    fun onRefreshPageEvent(event: RefreshEvent) {
        // Reloads whatever page is current whenever any component posts a RefreshEvent while this
        // activity is registered.
        mX5WebView.reload()
    }

    /**
     * H5支付相关
     */
    private fun runH5Pay(url: String) {
        val alipay = PayTask(this@WebViewActivity)
        // An empty order string means the URL holds no H5 payment. Nothing further happens,
        // although shouldOverrideUrlLoading has already stopped the WebView from loading it.
        val orderInfo = alipay.fetchOrderInfoFromH5PayUrl(url)
        if (!TextUtils.isEmpty(orderInfo)) {
            // h5Pay blocks until payment ends, so it runs on a new thread rather than the UI
            // thread.
            Thread(object : Runnable {
                override fun run() {
                    val result = alipay.h5Pay(orderInfo, true)
                    // A result code of "6001" closes the activity.
                    if (result.resultCode == "6001"){
                        finishWithAnimation()
                    }
                    if (!TextUtils.isEmpty(result.returnUrl)) {
                        // WebView and EventBus work for a non-empty return URL is moved back to
                        // the UI thread: close, load the return URL, then post a PageEvent.
                        this@WebViewActivity.runOnUiThread(object : Runnable {
                            override fun run() {
                                finishWithAnimation()
                                mX5WebView.loadUrl(result.returnUrl)
                                EventBus.getDefault().post(PageEvent())
                            }
                        })
                    }
                }
            }).start()
        }
    }


    private fun handlePageUrl(url: String?) {
        url?.let {
            Logger.d("onPageUrl=${it}")
            // Matching is by substring. For example, ".../pass-login?x=1" deletes the stored "SID"
            // entry and hides the toolbar.
            if (it.contains("pass-login")||it.contains("sorder.html")){
                Hawk.delete("SID")
                hideToolbar()
            }
            if(it.contains("coupon")){
                // Nothing in this activity enables refresh again, so it stays off for every later
                // page.
                refreshLayout.setEnabled(false)
            }
        }
    }

    override fun onDestroy() {
        // Balances the register call in onCreate, so EventBus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * 自定义WebViewClient
     */
    private inner class CustomWebViewClient : WVJBWebViewClient(mX5WebView) {

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Throws if error is null, and only the error code is logged.
            Logger.e("=" + error!!.errorCode)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
            // Every SSL error cancels the load, so pages with certificate problems never show.
            handler!!.cancel()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            // The "alipay" check comes first. A URL containing both "alipay" and "html?addr_id="
            // goes to payment.
            if (url.contains("alipay")) {
                runH5Pay(url)
                return true
            } else if (url.contains("html?addr_id=")) {
                val intent = Intent()
                // 链接地址
                intent.putExtra("url", url)
                setResult(300, intent)
                finishWithAnimation()
                return true
            }
            // All other URLs get the bridge client's default handling.
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // currentUrl tracks the page being loaded. onBackPressed reads it.
            currentUrl = url
            handlePageUrl(url)
            if (progressbar != null) {
                progressbar.visibility = View.VISIBLE
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

    /**
     * 自定义ChromeClient
     */
    private inner class CustomChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (progressbar != null) {
                // The bar is shown in onPageStarted and hidden once progress passes 80, not at
                // 100.
                if (newProgress > 80) {
                    progressbar.visibility = View.GONE
                }
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The toolbar title follows each page's document title.
            toolbar_title.text = title
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            Log.i("test", "openFileChooser 3")
            // Older file-input path with a single Uri. It is answered in onActivityResult under
            // code 3333, or with null on cancel.
            uploadCallback = uploadMsg
            openContentChooserIntent()
        }

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            Log.i("test", "openFileChooser 4:$filePathCallback")
            // Returning true means the activity has taken over the callback. onActivityResult
            // always replies to it, with null when cancelled.
            this@WebViewActivity.filePathCallback = filePathCallback
            openContentChooserIntent()
            return true
        }
    }

    private fun openContentChooserIntent() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        // Any openable MIME type is accepted. The chooser result comes back as request code 3333.
        i.type = "*/*"
        startActivityForResult(Intent.createChooser(i, "test"), 3333)
    }

    /**
     *  加载相关的Url
     */
    private fun loadIntentUrl() {
        try {
            // The "data" extra must be a JSON object holding "style" and "url". A missing extra
            // leads to the catch, and no page loads.
            var json= JSONObject.parseObject(intent.getStringExtra("data"))
            pageStyle=json.getString("style")
            startUrl=json.getString("url")
            /**
             *  是否来自极光
             */
            if (!intent.getBooleanExtra("isJPush",false)){
                applyStyle()
            }

            /**
             * 判断是否为一个标准的URL
             */
            startUrl?.let {
                // Only relative paths get the site prefix. For example, "/item/9.html" becomes the
                // prefix plus that path, while anything containing "http" or "www" loads
                // unchanged.
                if (!it.contains("https://www.mall.example")&&!it.contains("http")&&!it.contains("www")){
                    startUrl="https://www.mall.example$startUrl"
                }
                mX5WebView.loadUrl(startUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // An open shade takes the first back press: swipe-back comes back on, the page's
        // "closeshade" handler gets "true", and nothing else happens.
        if (shadeShown){
            shadeShown=false
            swipeBackLayout.setEnabled(true)
            swipeBackLayout.setEnableGesture(true)
            mX5WebView.callHandler("closeshade","true", WVJBWebView.WVJBResponseCallback { })
            return
        }
        currentUrl?.let {
            // On a pass-login page, back exits the whole app. With any non-null currentUrl the
            // activity closes, and super.onBackPressed also runs. With a null currentUrl only
            // super.onBackPressed runs.
            if (it.contains("pass-login")){
                AppUtils.exitApp()
            }
            finishWithAnimation()
        }
        super.onBackPressed()
    }

    override fun takeCancel() {

    }

    override fun takeFail(result: TResult?, msg: String?) {

    }

    override fun takeSuccess(result: TResult?) {
        try {
            val sb=StringBuilder()
            // Images become base64 data URLs joined by "@". For two images:
            // "data:image/png;base64,AAA@data:image/png;base64,BBB". The separator goes only
            // between items, since index + 1 < size is false for the last one.
            result!!.images.withIndex().forEach {
                val path=File(it.value.originalPath)
                val bit=ImageUtils.decodeFile(path)
                sb.append("data:image/png;base64,${ImageUtils.bitmapToBase64(bit!!)}")
                if (it.index + 1<result.images.size){
                    sb.append("@")
                }
            }
            // The StringBuilder itself is passed as the reply. Any null result, failed decode or
            // missing callback ends in the catch, and the page gets no answer.
            pickImagesCallback!!.callback(sb)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 设置Toolbar样式
     */
    private fun applyStyle() {
        // Only "style01" shows the toolbar, with a back icon that closes the activity. Any other
        // value, null included, hides it.
        when(pageStyle){
            "style01"->{
                showToolbar()
                toolbar.setNavigationIcon(R.mipmap.ic_back)
                toolbar.setNavigationOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        finishWithAnimation()
                    }
                })
            }
            else->hideToolbar()
        }
    }

    /**
     * 显示Toolbar
     */
    private fun showToolbar(){
        appBarLayout.setVisibility(View.VISIBLE)
        toolbar_line.setVisibility(View.VISIBLE)
    }

    /**
     * 隐藏Toolbar
     */
    private fun hideToolbar(){
        appBarLayout.setVisibility(View.GONE)
        toolbar_line.setVisibility(View.GONE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // TakePhoto sees every result first, including cancelled ones, so multi-image picks
            // reach takeSuccess whatever the request code.
            getOrCreateTakePhoto().onActivityResult(requestCode, resultCode, data)
            // On cancel, both pending file-chooser callbacks get null and are cleared. Other
            // request codes are ignored.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (uploadCallback != null) {
                    uploadCallback!!.onReceiveValue(null)
                    uploadCallback = null
                }

                if (filePathCallback != null) {
                    filePathCallback!!.onReceiveValue(null)
                    filePathCallback = null
                }

            } else {
                when (requestCode) {
                    // 102 crops the temp file, 104 crops the picked gallery image, and 103 sends
                    // the camera bitmap to the page.
                    102 -> ImageUtils.cropTempFile(this)
                    104 -> ImageUtils.cropImage(this, data!!.data)
                    103 -> sendCameraResult(data)
                    3333 -> {
                        if (uploadCallback != null) {
                            // Results that are neither cancelled nor RESULT_OK also give null.
                            val result = if (data == null || resultCode != Activity.RESULT_OK) null else data!!.data
                            uploadCallback!!.onReceiveValue(result)
                            uploadCallback = null
                        }

                        if (filePathCallback != null) {
                            val result = if (data == null || resultCode != Activity.RESULT_OK) null else data!!.data
                            // A single chosen Uri is wrapped in a one-element array. No Uri sends
                            // null instead of an empty array.
                            filePathCallback!!.onReceiveValue(if (result == null) null else arrayOf(result))
                            filePathCallback = null
                        }
                    }
                    223->{
                        ShareDialog.showShareDialog(this@WebViewActivity,data!!.getStringExtra("data"))
                    }
                    // Result code 300 with a "url" extra loads that URL, and a missing extra
                    // reloads the current page. This matches the result that this activity sets
                    // for addr_id links.
                    200->{
                        when(resultCode){
                            300-> {
                                val url= data!!.getStringExtra("url")
                                url?.let {
                                    mX5WebView.loadUrl(url)
                                }?: mX5WebView.reload()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The base class sees every result after the local handling, even when it threw.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 将拍摄的图片回传给H5
     * @param data
     */
    private fun sendCameraResult(data: Intent?) {
        // Expects the Bitmap in the "data" extra. A null intent throws, and the try in
        // onActivityResult catches it. chooseImageCallback is not cleared, so later camera results
        // go to the same callback.
        val bitmap = data!!.getParcelableExtra<Bitmap>("data")
        if (bitmap != null && chooseImageCallback != null) {
            val base64 = ImageUtils.bitmapToBase64(bitmap)
            chooseImageCallback!!.callback("data:image/png;base64,$base64")
        }
    }

}
