/*
 * Sends the front and back card images with a document type to the OCR service and publishes the
 * outcome through LiveData: loading visibility, the parsed data, and success and error messages.
 * init must run before postOcr or observers touch the fields, because they are lateinit. postOcr
 * sets values directly, so it must be called on the main thread. Non-200 replies and request
 * errors go to CustomSdk.errorCallback, not errMessage.
 */
package com.vn.zalrimex.fragment.image

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.vn.zalrimex.http.API
import com.vn.zalrimex.model.ocr.OcrData
import com.vn.zalrimex.util.CustomSdk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class PickImageViewModel:ViewModel() {
    private lateinit var body: HashMap<String, String>
    lateinit var data: MutableLiveData<OcrData>
    lateinit var loading: MutableLiveData<Int>
    lateinit var errMessage: MutableLiveData<String>
    lateinit var successMessage: MutableLiveData<String>
    /**
     * Calling init again replaces every LiveData object, so observers attached to the earlier
     * objects get no further updates.
     */
    fun init() {
        data = MutableLiveData()
        loading = MutableLiveData(View.GONE)
        errMessage = MutableLiveData("")
        successMessage = MutableLiveData("")
    }

    fun postOcr(type: String, imgFront: String, imgBack: String) {
        try {
            // A new map each call, so the request carries only these three fields.
            body= hashMapOf<String,String>()
            body["anhMatTruoc"]=imgFront
            body["anhMatSau"]=imgBack
            body["maGiayTo"]=type
            loading.value = View.VISIBLE
            API.apiService.sendContentOCR(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Hidden first, so the loading indicator clears whether the status check
                    // passes or not.
                    loading.value = View.GONE
                    try {
                        if (it != null) {
                            if (it.status != 200) {
                                // data and successMessage stay unchanged on a non-200 status.
                                CustomSdk.errorCallback?.invoke(it.message)
                            } else {
                                successMessage.value = it.message
                                data.value = it.result
                            }
                        }
                    } catch (e: Exception) {
                        // The only place errMessage is set: when handling a response throws.
                        errMessage.value = e.message
                    }
                }, {
                    try {
                        loading.value = View.GONE
                        // An error without a message is reported by its type.
                        (it.message ?: it.toString()).let { part ->
                            CustomSdk.errorCallback?.invoke(part)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }).isDisposed
        } catch (e: Exception) {
            // Failures before the request starts, such as calling this before init, are only
            // printed.
            e.printStackTrace()
        }
    }
}
