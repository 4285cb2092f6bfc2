/*
 * Gson model for one entry of HanhDong's list: two strings and an Int, none defaulted.
 */
package com.vn.zalrimex.model.livenessVideo

import com.google.gson.annotations.SerializedName

data class NoiDungHanhDong(
    @SerializedName("maHanhDong")
    val maHanhDong: String,
    @SerializedName("tenHanhDong")
    val tenHanhDong: String,
    @SerializedName("thoiGianHanhDong")
    val thoiGianHanhDong: Int
)
