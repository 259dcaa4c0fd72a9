/*
 * Answers whether a page is flagged: it reads the "page" field from the JSON data and replies with
 * the Boolean that Hawk holds under that key.
 */
package com.pelreza.huabo.jsbridge

import com.alibaba.fastjson.JSON
import com.orhanobut.hawk.Hawk

/**
 * 获取某页面是否跳过
 */
internal object GetGuidePageHandler : com.gzsll.jsbridge.x5.WVJBWebView.WVJBHandler {
    override fun request(data: Any?, callback: com.gzsll.jsbridge.x5.WVJBWebView.WVJBResponseCallback) {
        val json = JSON.parseObject(data.toString())
        val key = json.getString("page")
        // Defaults to false, so a page never stored by SetGuidePageHandler reports false.
        val toJSONString = Hawk.get(key, false)
        callback.callback(toJSONString)
    }
}
