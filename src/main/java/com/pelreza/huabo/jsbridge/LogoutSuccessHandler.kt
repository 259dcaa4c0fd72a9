/*
 * On logout, removes the cached SID from Hawk and then logs out of the Ntalker chat session; no
 * reply is sent.
 */
package com.pelreza.huabo.jsbridge

import cn.xiaoneng.uiapi.Ntalker
import com.orhanobut.hawk.Hawk

internal object LogoutSuccessHandler : com.gzsll.jsbridge.x5.WVJBWebView.WVJBHandler {
    override fun request(data: Any?, callback: com.gzsll.jsbridge.x5.WVJBWebView.WVJBResponseCallback) {
        Hawk.delete("SID")
        Ntalker.getBaseInstance().logout()//注销IM登录
    }
}
