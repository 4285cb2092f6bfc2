/*
 * Fetches the liveness action list into the shared Cache.listAction, and submits captured video
 * frames with the cached actions and CustomSdk identity data for confirmation. Both requests run
 * on the io scheduler and deliver on the main thread, where LiveData.value may be set.
 * postConfirmOcr depends on an earlier successful getAction, from this class or
 * ChooseTypeViewModel, having filled Cache.listAction. Progress and outcome reach the screen
 * through loading and successStatus, and reach the embedding app through the CustomSdk callbacks.
 */
package com.vn.zalrimex.fragment.selfie

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.vn.zalrimex.http.API
import com.vn.zalrimex.http.ServiceResult
import com.vn.zalrimex.model.LivenessVideoReq
import com.vn.zalrimex.model.livenessVideo.AnhVideo
import com.vn.zalrimex.model.livenessVideo.LivenessVideo
import com.vn.zalrimex.util.Cache
import com.vn.zalrimex.util.CustomSdk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SelfieViewModel : ViewModel() {
    lateinit var loading: MutableLiveData<Int>
    lateinit var errMessage: MutableLiveData<String>
    lateinit var successStatus: MutableLiveData<Int>
    var imgStr = ""
    /**
     * Holds the most recent confirmation request, and each postConfirmOcr call replaces it.
     */
    private lateinit var body: LivenessVideoReq

    /**
     * init must run before anything reads loading, errMessage or successStatus, because they are
     * lateinit and throw until assigned.
     */
    fun init() {
        loading = MutableLiveData(View.GONE)
        errMessage = MutableLiveData("")
        successStatus = MutableLiveData(0)
    }

    fun getAction() {
        API.apiService.getListAction()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res: ServiceResult<LivenessVideo> ->
                if (res.status == 200) {
                    res.result?.let {
                        // A non-200 status or a null result leaves any list cached earlier in
                        // place.
                        Cache.listAction = it
                    }
                }
            }) { throwable: Throwable ->
                CustomSdk.errorCallback?.invoke(throwable.message ?: throwable.toString())
            }.isDisposed
    }

    fun postConfirmOcr(anhVideos: ArrayList<AnhVideo>) {
        // Cache.listAction!! throws if no action list has been cached, and it does so before
        // loading is shown or any request is sent.
        body = LivenessVideoReq(
            CustomSdk.idNumber,
            anhVideos,
            CustomSdk.frontImageBase64Str,
            Cache.listAction!!.hanhDong
        )
        // Both callbacks below set loading back to GONE, so the indicator hides on success and on
        // failure.
        loading.value = View.VISIBLE

        API.apiService.sendConfirmOCR(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res: ServiceResult<String> ->
                try {
                    loading.value = View.GONE
                    if (res.status != 200) {
                        // A non-200 status leaves successStatus unchanged.
                        CustomSdk.errorCallback?.invoke(res.message)
                    } else {
                        // A null result on a 200 skips only livenessDataModel; the success
                        // callback still fires and successStatus is still set.
                        res.result?.let {
                            CustomSdk.livenessDataModel?.invoke(it)
                        }
                        CustomSdk.successCallbackLiveness?.invoke(res.message)
                        successStatus.value = res.status
                    }
                } catch (e: Exception) {
                    // An exception thrown by any CustomSdk callback is printed here instead of
                    // reaching the error handler.
                    e.printStackTrace()
                }
            }) { throwable: Throwable ->
                loading.value = View.GONE
                // A throwable with a null message is reported by its type.
                (throwable.message ?: throwable.toString()).let { CustomSdk.errorCallback?.invoke(it) }
            }.isDisposed
    }
}
