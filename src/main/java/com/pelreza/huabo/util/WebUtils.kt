/*
 * Holds shared helpers for web pages and screens. They load a page in the X5 web view after
 * writing the stored session id into its cookie store, read user fields from cookies back into
 * Hawk, and turn relative paths into absolute ones. They also format byte counts and handle small
 * UI actions: a centred toast, clipboard copy, closing with a slide animation, and opening the
 * store or a link. The "SID" key links the two cookie helpers: saveUserInfoFromCookie writes it,
 * and loadUrlWithSession reads it back before loading.
 */
package com.pelreza.huabo.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.pelreza.huabo.R
import com.pelreza.huabo.api.ApiService
import com.pelreza.huabo.view.view.X5WebView
import java.math.BigDecimal

/**
 * Java and Kotlin callers both write WebUtils.x(...)
 */
object WebUtils {

/**
 * 加载URL
 */
@JvmStatic
fun loadUrlWithSession(webView: X5WebView, url: String?) {
    //将SID同步到cookie
    val sSid: String? = Hawk.get("SID")
    // The cookie store is touched only when a non-empty id is stored; otherwise the page loads
    // with whatever cookies are already there.
    if (sSid != null && sSid != "") {
        // The cookie is set against ApiService.appSetting, not against the url being loaded.
        syncCookies(webView.context!!, ApiService.appSetting, "_SID=" + sSid)
    }
    webView.loadUrl(url)
}


/**
 * 同步cookies
 */
private fun syncCookies(context: Context, url: String, cookies: String) {
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookies)) {
        return
    }
    //如果小于SDKVersion 21 API以下就创建CookieSyncManager同步实例
    //noinspection deprecation
    if (Build.VERSION.SDK_INT < 21) {
        // Below API 21 the sync manager is created here, before getInstance() is called on it
        // further down.
        CookieSyncManager.createInstance(context)
    }
    val cookieManager = CookieManager.getInstance()
    //设置允许保存Cookie
    cookieManager.setAcceptCookie(true)
    //移除
    cookieManager.removeSessionCookie()
    // Every existing cookie is cleared before the single session pair is set, so user cookies
    // saved earlier are dropped as well.
    cookieManager.removeAllCookie()
    //添加cookie
    cookieManager.setCookie(url, "" + cookies)
    CookieSyncManager.getInstance().sync()

    Logger.d("同步后cookie")
}


@JvmStatic
fun closeActivity(activity: Activity) {
    activity.finish()
    // This is called after finish() so the slide animation applies to the closing transition.
    activity.overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right)
}

/**
 * 显示屏幕中间的Toast
 */
@JvmStatic
fun Context.showCenterToast(text: String): Toast {
    val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
    return toast
}

@JvmStatic
fun copyToClipboard(context: Context, url: String) {
    val myClipboard: ClipboardManager
    myClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    // The clip carries the fixed label "simple text", and the whole url is copied as plain text.
    var myClip = ClipData.newPlainText("simple text", url)
    myClipboard.setPrimaryClip(myClip)
    Toast.makeText(context, "已复制内容到剪切板", Toast.LENGTH_SHORT).show()

}

@JvmStatic
fun saveUserInfoFromCookie(url: String) {
    try {
        val cookies = CookieManager.getInstance().getCookie(url)
        if (cookies != null) {
            val cookiesArray = cookies.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (cookie in cookiesArray) {
                // A pair with no '=' or an empty value throws at index 1, and the catch ends the
                // loop, so later cookies are not read. All the text after the first '=' is kept.
                val cookieElementArray = cookie.split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Each cookie name is checked against all four suffixes. For example, "
                // APP_IDENT=42" trims to a name ending in IDENT and stores "42" under userId.
                if (cookieElementArray[0].trim { it <= ' ' }.endsWith("IDENT")) {
                    Hawk.put("userId", cookieElementArray[1].trim { it <= ' ' })
                }
                if (cookieElementArray[0].trim { it <= ' ' }.endsWith("UNAME")) {
                    Hawk.put("userName", cookieElementArray[1].trim { it <= ' ' })
                }
                if (cookieElementArray[0].trim { it <= ' ' }.endsWith("LEVEL_ID")) {
                    Hawk.put("userLevel", cookieElementArray[1].trim { it <= ' ' })
                }

                if (cookieElementArray[0].trim { it <= ' ' }.endsWith("SID")) {

                    Logger.d("kkkk")

                    Hawk.put("SID", cookieElementArray[1].trim { it <= ' ' })

                }

            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

/**
 * 转换成绝对路径
 */
@JvmStatic
fun toAbsoluteUrl(url: String): String {
    var url = url
    // Both checks look anywhere in the string, so any text containing "http" is returned
    // unchanged. Otherwise the site root and a slash are prepended.
    if (!url.contains("https://www.app.example") && !url.contains("http")) {
        url = "https://www.app.example/" + url
    }
    return url
}

/**
 * 转换成绝对路径
 */
@JvmStatic
fun toAbsoluteImageUrl(imgUrl: String): String {
    var imgUrl = imgUrl
    if (!imgUrl.contains("https://www.app.example") && !imgUrl.contains("http")) {
        //如果Url不是以斜杠开始
        if (!imgUrl.startsWith("/")) {
            imgUrl = "https://www.app.example/" + imgUrl
        } else {
            imgUrl = "https://www.app.example" + imgUrl
        }
    }
    return imgUrl
}

@JvmStatic
fun formatFileSize(size: Long): String {
    val fileSize = BigDecimal(size)
    val megaByte = BigDecimal(1024 * 1024)
    // ROUND_UP keeps two decimals, rounding away from zero. For example, 1500000 bytes gives
    // 1.4305 MB, which becomes "1.44M". Exactly 1048576 gives 1.00, which is not above 1, so it
    // becomes "1024.0K".
    val returnValue = fileSize.divide(megaByte, 2, BigDecimal.ROUND_UP)
    val resultValue = returnValue.toFloat()
    if (resultValue > 1) {
        return resultValue.toString() + "M"
    }
    val megaByteK = BigDecimal(1024)
    val returnValueK = fileSize.divide(megaByteK, 2, BigDecimal.ROUND_UP)
    val resultValueK = returnValueK.toFloat()

    return resultValueK.toString() + "K"

}

@JvmStatic
fun openMarket(context: Context) {
    val marketUri = Uri.parse("market://details?id=" + context.packageName);
    val marketIntent = Intent(Intent.ACTION_VIEW, marketUri);
    try {
        // The NEW_TASK flag allows a non-activity context to start the store. If no app handles
        // the market scheme, the catch shows the market string instead.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(marketIntent);
    } catch (e: Exception) {
        Toast.makeText(context, context.getString(R.string.market), Toast.LENGTH_SHORT).show()
        e.printStackTrace();
    }
}

@JvmStatic
fun openLink(context: Context, link: String) {
    val marketUri = Uri.parse(link);
    val marketIntent = Intent(Intent.ACTION_VIEW, marketUri);
    try {
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Here a failure is only printed, and the user sees no message.
        context.startActivity(marketIntent);
    } catch (e: Exception) {

        e.printStackTrace();
    }
}

}
