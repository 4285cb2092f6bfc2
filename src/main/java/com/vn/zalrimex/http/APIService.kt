/*
 * Declares the Retrofit endpoints, and each one returns an RxJava Observable of the parsed
 * response. Callers pick the threads themselves with subscribeOn and observeOn.
 */
package com.vn.zalrimex.http

import com.vn.zalrimex.model.LivenessVideoReq
import com.vn.zalrimex.model.livenessVideo.LivenessVideo
import com.vn.zalrimex.model.ocr.OcrData

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

import vn.ralrizo.sharkforsale.dmsforcustomer.http.ServiceResultNoData

interface APIService {
    @GET("public/all/ma-giao-dich")
    fun getTransaction(): Observable<ServiceResult<String>>

    @GET("public/all/danh-sach-hanh-dong")
    fun getListAction(): Observable<ServiceResult<LivenessVideo>>

    @POST("public/all/doc-noi-dung-ocr")
    fun sendContentOCR(@Body body: Map<String, String>): Observable<ServiceResult<OcrData>>

    @POST("public/all/xac-thuc-khuon-mat")
    fun sendConfirmOCR(@Body body: LivenessVideoReq): Observable<ServiceResult<String>>

    /**
     * Receives the map built in UpdateProfileViewModel, with keys anhKhachHang and soCmt, and
     * answers with a result that has no data payload.
     */
    @POST("public/all/kbank/so-sanh-anh")
    fun sendUpdateProfile(@Body body: Map<String, String>): Observable<ServiceResultNoData>

}
