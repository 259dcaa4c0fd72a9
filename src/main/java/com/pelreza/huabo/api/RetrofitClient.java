package com.pelreza.huabo.api;

import b.c.b.h;
import b.c.b.j;

import d.c_2;
import d.e;
import d.n;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class RetrofitClient {

    private final long timeoutSeconds = 20L;
    private OkHttpClient okHttpClient;
    private final String baseUrl;
    private n retrofit;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // 获取okHttpClient
        okHttpClient = new OkHttpClient.Builder()
                .a(timeoutSeconds, TimeUnit.SECONDS)
                .b(timeoutSeconds, TimeUnit.SECONDS)
                .build();

        // 获取Retrofit
        retrofit = new n.a_2()
                .a(okHttpClient)
                .a((e.a_2) d.b.a.a_2.a())
                .a((c_2.a_2) d.a.a.h.a())
                .a(baseUrl)
                .a();
    }

    public final static class Companion {

        private Companion() {
        }

        public final RetrofitClient getOrCreate(String baseUrl) {
            h.b(baseUrl, "baseUrl");
            if (getInstance() == null) {
                synchronized (j.a(RetrofitClient.class)) {
                    if (getInstance() == null) {
                        setInstance(new RetrofitClient(baseUrl));
                    }
                }
            }
            RetrofitClient instance = getInstance();
            if (instance == null) {
                h.a();
            }
            return instance;
        }

    }

    public static final Companion Companion = new Companion();

    private static RetrofitClient instance;

    public static final RetrofitClient getInstance() {
        return instance;
    }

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
            n currentRetrofit = this.retrofit;
            if (currentRetrofit == null) {
                h.a();
            }

            return currentRetrofit.a(service);
        }
    }
}
