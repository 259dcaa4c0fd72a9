package com.pelreza.huabo.jsbridge

import com.scwang.smartrefresh.layout.SmartRefreshLayout

internal class StopRefreshHandler(private val refreshLayout: SmartRefreshLayout) : com.gzsll.a.c_2.c_3 {
    override fun a(data: Any?, callback: com.gzsll.a.c_2.d_2) {
        try {
            // Only the exact string "true" disables pull-to-refresh. Any other payload, including
            // null, enables it.
            refreshLayout.isEnabled = (data != "true")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
