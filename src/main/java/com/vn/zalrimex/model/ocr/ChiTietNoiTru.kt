/*
 * Data class holding four string fields with no defaults or serialization annotations.
 */
package com.vn.zalrimex.model.ocr

data class ChiTietNoiTru(
    val district: String,
    val province: String,
    val street: String,
    val ward: String
)
