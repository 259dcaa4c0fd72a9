/*
 * After a login, posts ValueEvent 0 through 4 and then an EventsHolder on the default EventBus,
 * and finally saves user info read from the login page's cookies. Any exception is printed and
 * swallowed, so a failure skips the remaining steps without telling the web page.
 */
package com.pelreza.huabo.jsbridge

import com.pelreza.huabo.event.EventsHolder
import com.pelreza.huabo.event.ValueEvent
import com.pelreza.huabo.util.WebUtils
import org.greenrobot.eventbus.EventBus

internal object LoginSuccessHandler : com.gzsll.jsbridge.x5.WVJBWebView.WVJBHandler {
    override fun request(data: Any?, callback: com.gzsll.jsbridge.x5.WVJBWebView.WVJBResponseCallback) {
        try {
            EventBus.getDefault().post(ValueEvent(0))
            EventBus.getDefault().post(ValueEvent(1))
            EventBus.getDefault().post(ValueEvent(2))
            EventBus.getDefault().post(ValueEvent(3))
            EventBus.getDefault().post(ValueEvent(4))
            EventBus.getDefault().post(EventsHolder())
            WebUtils.saveUserInfoFromCookie("https://www.shop.example/m/pass-login.html")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
