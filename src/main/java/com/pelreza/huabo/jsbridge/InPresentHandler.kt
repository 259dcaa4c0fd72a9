package com.pelreza.huabo.jsbridge

internal object InPresentHandler : com.gzsll.a.c_2.c_3 {
    /**
     * Payload and callback are ignored, so the page never receives an answer.
     */
    override fun a(data: Any?, callback: com.gzsll.a.c_2.d_2) {
        // 仅注册，不做处理
    }
}
