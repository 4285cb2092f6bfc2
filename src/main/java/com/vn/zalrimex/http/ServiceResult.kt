/*
 * Gson fills this response wrapper, and the JSON key data lands in result, which shares type T
 * with included.
 */
package com.vn.zalrimex.http

import com.google.gson.annotations.SerializedName

class ServiceResult<T> {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    @SerializedName("included")
    var included: T? = null

    @SerializedName("data")
    var result: T? = null
}
