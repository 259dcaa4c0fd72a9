/*
 * Retrofit interface whose one GET call fetches the Android app settings as a SplashModel stream.
 */
package com.pelreza.huabo.network.api;

import com.pelreza.huabo.models.SplashModel;

import retrofit2.http.GET;

import rx.Observable;

public interface SplashApi {
    @GET("/openapi/hybirdappsetting/android")
    Observable<SplashModel> getSplashPic();
}
