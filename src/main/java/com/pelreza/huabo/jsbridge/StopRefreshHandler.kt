/*
 * Switches a SmartRefreshLayout from the web page: data equal to the string "true" disables it,
 * and anything else, including null or a Boolean true, enables it.
 */
package com.pelreza.huabo.jsbridge

import com.scwang.smartrefresh.layout.SmartRefreshLayout

internal class StopRefreshHandler(private val refreshLayout: SmartRefreshLayout) : com.gzsll.jsbridge.x5.WVJBWebView.WVJBHandler {
    override fun request(data: Any?, callback: com.gzsll.jsbridge.x5.WVJBWebView.WVJBResponseCallback) {
        try {
            refreshLayout.isEnabled = (data != "true")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
