/*
 * Request body for sendConfirmOCR, which Gson serializes with each property under the JSON key
 * named in its annotation.
 */
package com.vn.zalrimex.model

import com.google.gson.annotations.SerializedName
import com.vn.zalrimex.model.livenessVideo.AnhVideo
import com.vn.zalrimex.model.livenessVideo.HanhDong

import java.util.ArrayList

data class LivenessVideoReq(
    @SerializedName("soCmt")
    val soCmt: String,
    @SerializedName("anhVideo")
    val anhVideo: ArrayList<AnhVideo>,
    @SerializedName("anhMatTruoc")
    val anhMatTruoc: String,
    @SerializedName("hanhDong")
    val hanhDong: HanhDong
)
