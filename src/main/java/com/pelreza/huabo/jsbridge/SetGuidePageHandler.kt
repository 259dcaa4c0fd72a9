/*
 * Stores true in Hawk under the JSON "page" value, which GetGuidePageHandler later reads; for
 * example, {"page":"home"} makes a later get for "home" reply true.
 */
package com.pelreza.huabo.jsbridge

import com.alibaba.fastjson.JSON
import com.orhanobut.hawk.Hawk

/**
 * 保存某层页面
 */
internal object SetGuidePageHandler : com.gzsll.jsbridge.x5.WVJBWebView.WVJBHandler {
    override fun request(data: Any?, callback: com.gzsll.jsbridge.x5.WVJBWebView.WVJBResponseCallback) {
        val json = JSON.parseObject(data.toString())
        val key = json.getString("page")
        Hawk.put(key, true)
    }
}
