/*
 * Holds a passport's text fields as one immutable value with generated equality and copy.
 */
package com.vn.zalrimex.model.ocr

/**
 * All nine fields are non-null Strings, so callers must supply each one.
 */
data class Passport(
    val gioiTinh: String,
    val hoVaTen: String,
    val namSinh: String,
    val ngayCap: String,
    val ngayHetHan: String,
    val queQuan: String,
    val quocTich: String,
    val soCmt: String,
    val soHoChieu: String
)
