/*
 * Data class of six strings, without serialization annotations or defaults.
 */
package com.vn.zalrimex.model.ocr

data class KiemTraMatTruoc(
    val catGoc: String,
    val dauNoi: String,
    val denTrang: String,
    val kiemTraAnh: String,
    val ngayHetHan: String,
    val quyLuatSo: String,
)
