/*
 * Declares the Retrofit endpoint that fetches the start picture setting as a raw response body,
 * along with the fixed page addresses the app opens in its web view. Urls is one shared instance
 * reached through the interface constant urls. appSetting holds the site root those pages live
 * under.
 */
package com.pelreza.huabo.api;

import retrofit2.http.GET;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public interface ApiService {

    /**
     * The path starts with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path the base URL carries.
     */
    @GET("/openapi/hybirdappsetting/android")
    Observable<ResponseBody> getStartPicture();

    final class Urls {
        static final Urls INSTANCE = new Urls();

        private Urls(){}
        // 首页
        private static String homeUrl = "https://www.webshop.example/m/index-5232.html";
        public final String getHomeUrl() { return homeUrl; }

        //图书馆/商场
        private static String libraryUrl = "https://www.webshop.example/m/slibrary.html";
        public final String getLibraryUrl() { return libraryUrl; }

        //设计/训练
        private static String designUrl = "https://www.webshop.example/m/straining-design.html";
        public final String getDesignUrl() { return designUrl; }

        //购物车/花币
        private static String cartUrl = "https://www.webshop.example/m/scart.html";
        public final String getCartUrl() { return cartUrl; }

        //我的小店
        private static String myShopUrl = "https://www.webshop.example/m/shop-my.html";
        public final String getMyShopUrl() { return myShopUrl; }

    }

    Urls urls = Urls.INSTANCE;

    // 标签页所在的站点, 登录会话的cookie写在这里
    String appSetting = "https://www.webshop.example";
}
