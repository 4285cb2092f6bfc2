/*
 * Holds one immutable record of text values, most paired with a matching Score string, plus three
 * nested objects.
 */
package com.vn.zalrimex.model.ocr

/**
 * Every property is a non-null val, so each one must be supplied at construction. Changes go
 * through copy(). Scores are kept as strings, so comparing them needs parsing first.
 */
data class OcrData(
    val chiTietNoiTru: ChiTietNoiTru,
    val dacDiemNhanDang: String,
    val gioiTinh: String,
    val gioiTinhScore: String,
    val hoVaTen: String,
    val hoVaTenScore: String,
    val kiemTraMatSau: KiemTraMatSau,
    val kiemTraMatTruoc: KiemTraMatTruoc,
    val loaiCmt: String,
    val loaiCmtKhacMatTruoc: String,
    val loaiCmtMatTruoc: String,
    val namSinh: String,
    val namSinhScore: String,
    val ngayCap: String,
    val ngayCapScore: String,
    val ngayHetHan: String,
    val ngayHetHanScore: String,
    val noiCap: String,
    val noiCapScore: String,
    val noiTru: String,
    val noiTruScore: String,
    val queQuan: String,
    val queQuanScore: String,
    val quocTich: String,
    val quocTichScore: String,
    val soCmt: String,
    val soCmtScore: String,
    val soHoChieu: String
)
