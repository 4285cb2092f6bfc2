/*
 * Sets up the SDK's Retrofit client so that every request passes through AuthenticateInterceptor,
 * goes to the host-set base URL and is decoded by Gson.
 */
package com.vn.zalrimex.http

import com.vn.zalrimex.util.CustomSdk
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SDK's client: OkHttp with AuthenticateInterceptor, the host's CustomSdk.baseUrl, RxJava2 and
 * Gson.
 */
class ApiClient : BaseClient() {
    /**
     * Each call builds a new OkHttp client.
     */
    override fun httpClient(): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(AuthenticateInterceptor()).build()

    override fun baseUrl(): String = CustomSdk.baseUrl

    override fun implementRx(): Boolean = true

    override fun converter(): Converter.Factory = GsonConverterFactory.create()
}
