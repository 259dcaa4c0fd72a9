package com.pelreza.huabo.jsbridge

import cn.xiaoneng.uiapi.Ntalker
import com.orhanobut.hawk.Hawk

internal object LogoutSuccessHandler : com.gzsll.a.c_2.c_3 {
    /**
     * Ignores the payload and handles the SID entry before the IM logout.
     */
    override fun a(data: Any?, callback: com.gzsll.a.c_2.d_2) {
        Hawk.delete("SID")
        Ntalker.getBaseInstance().logout()//注销IM登录
    }
}
