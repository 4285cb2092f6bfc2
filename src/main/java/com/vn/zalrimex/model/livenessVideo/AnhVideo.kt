/*
 * Gson model whose fields all have defaults, so a no-argument constructor exists.
 */
package com.vn.zalrimex.model.livenessVideo

import com.google.gson.annotations.SerializedName

data class AnhVideo(
    @SerializedName("anh")
    val anh: String = "",
    @SerializedName("thoiGian")
    val thoiGian: Long = 0L,
)
