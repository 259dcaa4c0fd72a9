/*
 * Retrofit interface that fetches theme colour settings for the bottom bar, sending the version
 * and app type as query parameters.
 */
package com.pelreza.huabo.network.api;

import com.pelreza.huabo.module.other.model.ThemeBeans;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 获取主题色的接口
 */

public interface ThemeApi {

    @GET("/openapi/version/get_theme")
    Observable<ThemeBeans> getBottomBar(@Query("version") String version, @Query("app_type") String appType);
}
