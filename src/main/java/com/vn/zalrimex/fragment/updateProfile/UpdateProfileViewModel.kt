/*
 * Sends a profile image together with the SDK's ID number to the update endpoint, then reports the
 * outcome through CustomSdk callbacks. init must run before postUpdateProfile, because loading and
 * errMessage are lateinit and are assigned only there. loading holds a View visibility constant:
 * VISIBLE while the request is in flight, and GONE once it succeeds or fails.
 */
package com.vn.zalrimex.fragment.updateProfile

import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.vn.zalrimex.http.API
import com.vn.zalrimex.util.CustomSdk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UpdateProfileViewModel: ViewModel() {
    lateinit var loading: MutableLiveData<Int>
    lateinit var errMessage: MutableLiveData<String>
    private lateinit var body: HashMap<String, String>
    fun init(){
        loading = MutableLiveData<Int>(View.GONE)
        errMessage = MutableLiveData<String>("")
    }

    fun postUpdateProfile(imgString: String) {
        body = hashMapOf("anhKhachHang" to imgString,
            "soCmt" to CustomSdk.idNumber)
        loading.value = View.VISIBLE
        API.apiService.sendUpdateProfile(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loading.value = View.GONE
                // Any status other than 200 goes to errorCallback, while only 200 fires both the
                // success callback and the image callback.
                if (it.status != 200) {
                    CustomSdk.errorCallback?.invoke(it.message)
                } else {
                    CustomSdk.successCallbackUpdateProfile?.invoke(it.message)
                    CustomSdk.updateProfileImg?.invoke(imgString)
                }

            }, {
                loading.value = View.GONE
                // An error with a null message is reported by its type.
                (it.message ?: it.toString()).let { message ->
                    CustomSdk.errorCallback?.invoke(message)
                }
            }).isDisposed
    }
}
