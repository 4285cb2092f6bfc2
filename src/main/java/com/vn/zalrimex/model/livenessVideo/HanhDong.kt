/*
 * Gson model grouping a list of NoiDungHanhDong entries with an Int and a Long, with no defaults.
 */
package com.vn.zalrimex.model.livenessVideo

import com.google.gson.annotations.SerializedName

data class HanhDong(
    @SerializedName("noiDungHanhDongs")
    val noiDungHanhDongs: ArrayList<NoiDungHanhDong>,
    @SerializedName("soAnhGuiLenTrong1s")
    val soAnhGuiLenTrong1s: Int,
    @SerializedName("thoiGianQuayVideo")
    val thoiGianQuayVideo: Long
)
