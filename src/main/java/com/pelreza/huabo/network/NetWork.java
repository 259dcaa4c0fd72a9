/*
 * Builds one Retrofit client for downloading pictures by full URL on first use and returns the
 * same proxy after that. The RxJava 1 adapter turns each call into an Observable that sends its
 * request only when it is subscribed.
 */
package com.pelreza.huabo.network;

import com.pelreza.huabo.network.api.BaseApi;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * 旧版网络请求 (Retrofit with RxJava 1)
 */
public final class NetWork {
    private static DownPicApi downPicApi;

    private NetWork() {
    }

    public interface DownPicApi {
        /** Downloads a whole URL, which may be on any host. */
        @Streaming
        @GET
        Observable<ResponseBody> downloadPicFromNet(@Url String url);
    }

    public static DownPicApi downPicApi() {
        if (downPicApi == null) {
            // Retrofit requires a base URL even though @Url replaces it with the full address on
            // each call; no converter is added because ResponseBody needs none.
            downPicApi = new Retrofit.Builder()
                    .baseUrl(BaseApi.BASE_URL)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(DownPicApi.class);
        }
        return downPicApi;
    }
}
