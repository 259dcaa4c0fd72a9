/*
 * Retrofit interface for the version check: a GET with version and app type query parameters that
 * emits the reply as a VersionBean.
 */
package com.pelreza.huabo.network.api;

import com.pelreza.huabo.module.other.model.VersionBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface VersionApi {
    @GET("/openapi/version/get_version")
    Observable<VersionBean> getSplashPic(@Query("version") String version, @Query("app_type") String appType);
}
