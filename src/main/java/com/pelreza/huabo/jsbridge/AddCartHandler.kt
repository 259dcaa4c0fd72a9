/*
 * Handles an add-to-cart call by posting a PageEvent on the default EventBus; it reads no data and
 * never replies.
 */
package com.pelreza.huabo.jsbridge

import com.pelreza.huabo.event.PageEvent
import org.greenrobot.eventbus.EventBus

internal object AddCartHandler : com.gzsll.jsbridge.x5.WVJBWebView.WVJBHandler {
    override fun request(data: Any?, callback: com.gzsll.jsbridge.x5.WVJBWebView.WVJBResponseCallback) {
        EventBus.getDefault().post(PageEvent())
    }
}
