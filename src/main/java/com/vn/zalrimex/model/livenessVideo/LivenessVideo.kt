/*
 * Gson model wrapping a single HanhDong read from the hanhDong key.
 */
package com.vn.zalrimex.model.livenessVideo

import com.google.gson.annotations.SerializedName

data class LivenessVideo(
    @SerializedName("hanhDong")
    val hanhDong: HanhDong,
)
