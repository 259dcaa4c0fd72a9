/*
 * Builds one process-wide Retrofit client over OkHttp with 20-second connect and read timeouts,
 * Gson body conversion and RxJava 2 call adaptation. The client turns service interfaces into
 * callable implementations. Callers go through Companion.getOrCreate, which creates the shared
 * instance on first use. createService then produces implementations such as ApiService from that
 * instance.
 */
package com.pelreza.huabo.api;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class RetrofitClient {

    private final long timeoutSeconds = 20L;
    private OkHttpClient okHttpClient;
    private final String baseUrl;
    private Retrofit retrofit;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // 获取okHttpClient
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();

        // 获取Retrofit
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    public final static class Companion {

        private Companion() {
        }

        /**
         * Uses double-checked locking on the volatile instance field. The first caller builds the
         * client under the class lock, and every later call returns that same client and ignores
         * the baseUrl it passes. A different base URL therefore never takes effect once a client
         * exists.
         */
        public final RetrofitClient getOrCreate(String baseUrl) {
            Intrinsics.checkParameterIsNotNull(baseUrl, "baseUrl");
            if (getInstance() == null) {
                synchronized (RetrofitClient.class) {
                    if (getInstance() == null) {
                        setInstance(new RetrofitClient(baseUrl));
                    }
                }
            }
            RetrofitClient instance = getInstance();
            if (instance == null) {
                Intrinsics.throwNpe();
            }
            return instance;
        }

    }

    public static final Companion Companion = new Companion();

    private static volatile RetrofitClient instance;

    public static final RetrofitClient getInstance() {
        return instance;
    }

    /**
     * Replaces the shared client without locking, so the next getOrCreate returns whatever was set
     * here. Passing null makes the next getOrCreate build a fresh client from its own baseUrl.
     */
    public static final void setInstance(RetrofitClient client) {
        instance = client;
    }

    /**
     * Create a instance of the specified ApiService class using Retrofit
     */
    public final <T> T createService(Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        } else {
            Retrofit currentRetrofit = this.retrofit;
            if (currentRetrofit == null) {
                Intrinsics.throwNpe();
            }

            return currentRetrofit.create(service);
        }
    }
}
