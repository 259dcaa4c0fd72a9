package com.pelreza.huabo.jsbridge

import com.alibaba.fastjson.JSON
import com.orhanobut.hawk.Hawk

/**
 * 获取某页面是否跳过
 */
internal object GetGuidePageHandler : com.gzsll.a.c_2.c_3 {
    /**
     * Reads the same "page" field as SetGuidePageHandler, with false as the fallback argument.
     */
    override fun a(data: Any?, callback: com.gzsll.a.c_2.d_2) {
        val json = JSON.parseObject(data.toString())
        val key = json.getString("page")
        val toJSONString = Hawk.get(key, false)
        callback.a(toJSONString)
    }
}
