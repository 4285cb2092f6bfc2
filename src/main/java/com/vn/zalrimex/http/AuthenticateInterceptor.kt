/*
 * Rebuilds each outgoing request so its headers carry the CustomSdk values read at the moment of
 * the call.
 */
package com.vn.zalrimex.http

import com.vn.zalrimex.util.CustomSdk

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthenticateInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Adds the SDK's session and language headers to every request
        val original: Request = chain.request()
        // Starting from the original headers keeps any the caller set. Because add appends, a name
        // already present, such as Content-Type, ends up with two values.
        val headerBuilder: Headers.Builder = original.headers().newBuilder()
        headerBuilder.add("Accept", "application/json")
        headerBuilder.add("Content-Type", "application/json")
        headerBuilder.add("token", CustomSdk.token)
        headerBuilder.add("code", CustomSdk.header_code)
        headerBuilder.add("code_transaction", CustomSdk.codeTransaction)
        headerBuilder.add("Accept-Language", CustomSdk.currentLanguage)

        val headers: Headers = headerBuilder.build()
        val request: Request = original.newBuilder().headers(headers)
            .build()
        return chain.proceed(request)
    }
}
