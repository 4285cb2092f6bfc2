/*
 * Data class holding a single string, with no serialization annotations.
 */
package com.vn.zalrimex.model.ocr

data class KiemTraMatSau(
    val dauXacNhan: String,
)
