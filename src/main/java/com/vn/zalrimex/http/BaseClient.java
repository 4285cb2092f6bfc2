/*
 * Lazily builds one Retrofit instance from the subclass hooks on the first getService call, then
 * reuses it to create every requested service interface.
 */
package com.vn.zalrimex.http;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseClient {
    /**
     * Static, so every subclass shares it: whichever subclass calls getService first fixes the
     * base URL, converter and client for all.
     */
    private static Retrofit retrofit = null;

    public <T> T getService(Class<T> service) {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();

            builder.baseUrl(baseUrl());

            Converter.Factory converter = converter();
            // A null converter falls back to Gson.
            if (converter == null) converter = GsonConverterFactory.create();
            builder.addConverterFactory(converter);

            if (implementRx())
                builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

            OkHttpClient httpClient = httpClient();
            // With no client set, Retrofit creates its own default OkHttpClient.
            if (httpClient != null) builder.client(httpClient);

            retrofit = builder.build();
        }
        return retrofit.create(service);
    }

    protected abstract OkHttpClient httpClient();

    protected abstract String baseUrl();

    protected abstract boolean implementRx();

    protected abstract Converter.Factory converter();
}
