package com.pelreza.huabo.jsbridge

import com.pelreza.huabo.event.PageEvent
import org.greenrobot.eventbus.EventBus

/**
 * Ignores the payload; every add-to-cart call only builds a PageEvent.
 */
internal object AddCartHandler : com.gzsll.a.c_2.c_3 {
    override fun a(data: Any?, callback: com.gzsll.a.c_2.d_2) {
        EventBus.getDefault().post(PageEvent())
    }
}
