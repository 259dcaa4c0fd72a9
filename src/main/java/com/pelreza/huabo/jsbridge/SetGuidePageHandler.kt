package com.pelreza.huabo.jsbridge

import com.alibaba.fastjson.JSON
import com.orhanobut.hawk.Hawk

/**
 * 保存某层页面
 */
internal object SetGuidePageHandler : com.gzsll.a.c_2.c_3 {
    /**
     * The "page" field names the guide page, paired with true. Non-JSON payloads throw.
     */
    override fun a(data: Any?, callback: com.gzsll.a.c_2.d_2) {
        val json = JSON.parseObject(data.toString())
        val key = json.getString("page")
        Hawk.put(key, true)
    }
}
