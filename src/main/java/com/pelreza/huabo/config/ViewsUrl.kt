/*
 * Each tab's address is read from ApiService.urls on every access, so a later change there shows
 * at the next read; mineUrl is myShopUrl.
 */
package com.pelreza.huabo.config

import com.pelreza.huabo.api.ApiService

/**
 * 各标签页的地址
 */
class ViewsUrl {
    companion object {
        val homeUrl: String get() = ApiService.urls.homeUrl
        val libraryUrl: String get() = ApiService.urls.libraryUrl
        val designUrl: String get() = ApiService.urls.designUrl
        val cartUrl: String get() = ApiService.urls.cartUrl
        val mineUrl: String get() = ApiService.urls.myShopUrl
    }
}
