/*
 * Connects JavaScript bridge calls from an X5WebView to native actions: opening and closing pages,
 * chat, sharing, WeChat pay, clipboard, keyboard and guide flags. The constructor casts the
 * context to Activity and registers most handlers in init. The owner must call
 * registerAppServiceHandler, registerLoginHandlers and registerStopRefreshHandler separately.
 * Handlers take the raw data as a string or parse it with fastjson, and none of the inline lambdas
 * invoke the response callback. Payment results come back through PayResultReceiver, which is
 * registered on each wxpay call and unregisters itself after its first result.
 */
package com.pelreza.huabo.jsbridge

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.support.v4.content.LocalBroadcastManager

import cn.xiaoneng.activity.ChatActivity
import cn.xiaoneng.coreapi.ChatParamsBody
import cn.xiaoneng.uiapi.Ntalker
import cn.xiaoneng.uiapi.XNClickGoodsListener
import cn.xiaoneng.xpush.XPush

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.KeyboardUtils
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.pelreza.huabo.R
import com.pelreza.huabo.WebViewActivity
import com.pelreza.huabo.event.PageEvent
import com.pelreza.huabo.event.RefreshEvent
import com.pelreza.huabo.thirdplatform.ShareDialog
import com.pelreza.huabo.thirdplatform.WeChatPay
import com.pelreza.huabo.thirdplatform.share.ShareActivity
import com.pelreza.huabo.util.WebUtils
import com.pelreza.huabo.util.WebUtils.showCenterToast
import com.pelreza.huabo.view.BaseActivity
import com.pelreza.huabo.view.view.X5WebView
import com.pelreza.huabo.wxapi.WXPayEntryActivity

import org.greenrobot.eventbus.EventBus

/**
 * context must be an Activity; the cast in init throws ClassCastException before any handler is
 * registered otherwise.
 */
class JsBridge(context: Context, private val mX5WebView: X5WebView, flag: Boolean?) {
    private val context: Context
    private var localBroadcastManager: LocalBroadcastManager? = null
    /**
     * Replaced by a fresh receiver on every wxpay call; onReceive unregisters whatever this field
     * holds at that moment.
     */
    private var payResultReceiver : PayResultReceiver? = null
    private var filter: IntentFilter? = null
    private val activity: Activity
    /**
     * Shop label passed to every startChat call in the appService handler.
     */
    private val label = "示例商城"
    val contexts: Context
        get() = context

    /**
     * Receives the local pay-result broadcast and acts on its errCode: 0 finishes the activity,
     * loads the order page into the web view and posts PageEvent; -2 only finishes the activity.
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // A missing extra yields -100, which falls into the empty else branch, so the
                // receiver only unregisters.
                val result = intent.getIntExtra("errCode", -100)
                when (result) {
                    0 -> {
                        activity.finish()
                        mX5WebView.loadUrl("https://www.shop.example/m/sorder.html")
                        EventBus.getDefault().post(PageEvent())
                    }
                    -2 -> activity.finish()
                    else -> {
                    }
                }
                // Runs for every result code, so the receiver stops listening after the first
                // result; a null field makes !! throw, and the catch below swallows it.
                localBroadcastManager!!.unregisterReceiver(payResultReceiver!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    init {
        this.context = context
        activity = context as Activity
        registerPushHandler()
        registerBackHandler()
        registerSwitchHandler()
        registerAddCartHandler()
        registerPresentHandlers()
        registerShareHandler()
        registerWxPayHandler()
        registerShearPlateHandler()
        registerGuideHandlers()
        registerCardHandler()
        registerKeyboardHandler()
        registerClearCacheHandler()
    }

    private fun registerClearCacheHandler() {
        // Only shows a success toast; nothing else happens here.
        mX5WebView.registerHandler("clearCacheFile") { data, function -> contexts.showCenterToast("清理成功") }
    }

    private fun registerKeyboardHandler() {
        mX5WebView.registerHandler("showkeyboard"
        ) { data, function -> KeyboardUtils.showSoftInput(context as Activity) }
    }

    private fun registerCardHandler() {
        mX5WebView.registerHandler("showCard") { data, function ->
            Logger.d(data.toString())
            // The raw data string is handed to ShareDialog unparsed.
            ShareDialog.showShareDialog(context as Activity, data.toString())
        }
    }

    private fun registerSwitchHandler() {
        mX5WebView.registerHandler("switch") { data, function ->
            try {
                Logger.d(data.toString())
                val json = JSONObject.parseObject(data.toString())
                val style = json.getString("style")
                // Maps the style to an index: index 0, library 1, training 2, cart 3, member and
                // scenter both 4, and any other style does nothing. For example, {"style":"cart"}
                // calls sendExitBroadcast(3).
                when (style) {
                    "index" -> (activity as BaseActivity).sendExitBroadcast(0)
                    "library" -> (activity as BaseActivity).sendExitBroadcast(1)
                    "training" -> (activity as BaseActivity).sendExitBroadcast(2)
                    "cart" -> (activity as BaseActivity).sendExitBroadcast(3)
                    "member" -> (activity as BaseActivity).sendExitBroadcast(4)
                    "scenter" -> (activity as BaseActivity).sendExitBroadcast(4)
                }
            } catch (e: Exception) {
                // Also catches the ClassCastException thrown when the activity is not a
                // BaseActivity.
                e.printStackTrace()
            }

        }
    }

    private fun requestChatPermissions() {
        val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The spread operator passes the array as the vararg permission list.
        Ntalker.getExtendInstance().ntalkerSystem().requestPermissions(activity, *permissions)
    }

    /**
     * The settingids argument goes only to the startAction_* calls, while startChat uses the
     * settingid read from each call's JSON.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun registerAppServiceHandler(settingids: String?) {
        mX5WebView.registerHandler("appService")
        { data, function ->
            if (Build.VERSION.SDK_INT >= 16) {
                requestChatPermissions()
            }
            // Logs in to chat with the cached Hawk user info before any startChat below.
            loginChat()
            //  JSON字符串转JSONObject对象
            val json = JSON.parseObject(data.toString())
            val title = json.getString("title")
            val url = json.getString("url")//url
            val settingid = json.getString("settingid")
            val product_id = json.getString("product_id")
            val shop_id = json.getString("shop_id")
            val orderid = json.getString("orderid")
            val orderprice = json.getString("orderprice")
            //封装ChatParamsBody
            val chatParamsBody = ChatParamsBody()
            chatParamsBody.startPageTitle = title
            chatParamsBody.startPageUrl = url

            // product_id takes precedence over orderid; if neither is present, a plain chat
            // starts.
            if (product_id != null) {//页面是商品页
                chatParamsBody.itemparams.appgoodsinfo_type = 1
                chatParamsBody.itemparams.goods_id = product_id
                chatParamsBody.itemparams.clientgoodsinfo_type = 1
                chatParamsBody.itemparams.goods_id = product_id
                chatParamsBody.itemparams.clicktoshow_type = 1
                // Tapping the goods card in chat passes the whole original JSON to a new
                // WebViewActivity, the same way the push handler does.
                Ntalker.getExtendInstance().message().onClickShowGoods(object : XNClickGoodsListener {
                    override fun onClickShowGoods(type: Int, channel: Int, goodsId: String?, shopId: String?, visitorId: String?, goodsUrl: String?, imgUrl: String?, goodsTitle: String?) {
                        //跳转h5商品
                        val mOperation = json.toJSONString()
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra("data", mOperation)
                        activity.startActivityForResult(intent, 200)
                        activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
                    }
                })
                Ntalker.getBaseInstance().startAction_goodsDetail(title, url, shop_id, settingids)
                Ntalker.getBaseInstance().startChat(activity, settingid, label, chatParamsBody)

            } else if (orderid != null) {//订单页
                chatParamsBody.erpParam = orderid
                Ntalker.getBaseInstance().startAction_order(title, url, shop_id, settingids, orderid, orderprice)
                // An order-confirm page records the order action but opens no chat, and it returns
                // before the notification target below is set.
                if (title.contains("订单确认")) {
                    return@registerHandler
                }
                Ntalker.getBaseInstance().startChat(activity, settingid, label, chatParamsBody)

            } else {//其他页面
                Ntalker.getBaseInstance().startChat(activity, settingid, label, chatParamsBody)
            }

            // Reached only on the paths that did not return early.
            XPush.setNotificationClickToActivity(activity, ChatActivity::class.java)
        }
    }

    private fun loginChat() {
        // userLevel is stored as a string; a non-numeric value makes parseInt throw
        // NumberFormatException, which nothing here catches.
        Ntalker.getBaseInstance().login(Hawk.get("userId", ""),
                Hawk.get("userName", ""), Integer.parseInt(Hawk.get("userLevel", "0")))
    }

    private fun registerGuideHandlers() {
        // Both handlers key on the JSON "page" field: set stores true, and get replies with the
        // stored value.
        mX5WebView.registerHandler("setGuidePage", SetGuidePageHandler)
        mX5WebView.registerHandler("getGuidePage", GetGuidePageHandler)
    }

    private fun registerShearPlateHandler() {
        // Copies the raw data string, unparsed, to the clipboard.
        mX5WebView.registerHandler("shearPlate"
        ) { data, function -> WebUtils.copyToClipboard(contexts, data.toString()) }
    }

    private fun registerWxPayHandler() {
        mX5WebView.registerHandler("wxpay"
        ) { data, function ->
            try {
                // The receiver is registered before the payment starts, so the result broadcast
                // cannot arrive while nothing is listening.
                registerReceiver()
                WeChatPay.pay(contexts, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun registerReceiver() {
        payResultReceiver = PayResultReceiver()
        filter = IntentFilter()
        // Only the WX_PAY_RESULT_RECEIVE action reaches the receiver, and only through the
        // app-local broadcast manager.
        filter!!.addAction(WXPayEntryActivity.WX_PAY_RESULT_RECEIVE)
        localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager!!.registerReceiver(payResultReceiver!!, filter!!)
    }

    private fun registerShareHandler() {
        mX5WebView.registerHandler("share") { data, function ->
            try {
                Logger.d(data.toString())
                // The raw data is forwarded as the "data" extra, with request code 223.
                val intent = Intent(contexts, ShareActivity::class.java)
                intent.putExtra("data", data.toString())
                (contexts as Activity).startActivityForResult(intent, 223)
                (contexts as Activity).overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun registerLoginHandlers() {
        // These must be registered by the owner; init does not call this.
        mX5WebView.registerHandler("loginsuccess", LoginSuccessHandler)
        mX5WebView.registerHandler("logoutsuccess", LogoutSuccessHandler)
    }

    private fun registerAddCartHandler() {
        mX5WebView.registerHandler("addcart", AddCartHandler)
    }

    private fun registerPresentHandlers() {
        mX5WebView.registerHandler("inPresent", InPresentHandler)
        mX5WebView.registerHandler("disPresent"
        ) { data, function ->
            activity.finish()
            (contexts as Activity).overridePendingTransition(R.anim.activity_enter_from_up, R.anim.activity_exit_to_down)
        }
    }

    private fun registerBackHandler() {
        mX5WebView.registerHandler("back"
        ) { data, function ->
            try {
                Logger.d(data.toString())
                // Only the exact string "true" posts RefreshEvent before closing; anything else,
                // including null (which stringifies to "null"), just closes.
                if (data.toString() == "true") {
                    EventBus.getDefault().post(RefreshEvent())
                    WebUtils.closeActivity(activity)
                } else {
                    WebUtils.closeActivity(activity)
                }
            } catch (e: Exception) {
                // If closing through WebUtils throws, the activity is finished directly.
                activity.finish()
                e.printStackTrace()
            }

        }
    }

    private fun registerPushHandler() {
        mX5WebView.registerHandler("push"
        ) { data, function ->
            Logger.d(data.toString())
            val intent = Intent(activity, WebViewActivity::class.java)
            // The raw data string goes to the new WebViewActivity as the "data" extra, with
            // request code 200.
            intent.putExtra("data", data.toString())
            activity.startActivityForResult(intent, 200)
            activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
        }
    }

    fun registerStopRefreshHandler(refreshLayout: SmartRefreshLayout) {
        // Each call creates a new handler bound to the given layout and registers it under the
        // same name.
        mX5WebView.registerHandler("stopRefresh", StopRefreshHandler(refreshLayout))
    }

    companion object
}
