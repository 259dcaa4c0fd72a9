/*
 * Accepts a bridge call and does nothing: it reads no data and sends no reply.
 */
package com.pelreza.huabo.jsbridge

internal object InPresentHandler : com.gzsll.jsbridge.x5.WVJBWebView.WVJBHandler {
    override fun request(data: Any?, callback: com.gzsll.jsbridge.x5.WVJBWebView.WVJBResponseCallback) {
        // 仅注册，不做处理
    }
}
