package com.vn.zalrimex.fragment.type

import androidx.lifecycle.ViewModel
import com.vn.zalrimex.http.API
import com.vn.zalrimex.http.ServiceResult
import com.vn.zalrimex.model.livenessVideo.LivenessVideo
import com.vn.zalrimex.util.Cache
import com.vn.zalrimex.util.CustomSdk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChooseTypeViewModel : ViewModel() {
  /**
   * Same request as SelfieViewModel.getAction. Only a 200 with a non-null result updates
   * Cache.listAction, and a failed request goes to errorCallback.
   */
  fun getAction() {
    API.apiService.getListAction()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ res: ServiceResult<LivenessVideo> ->
        if (res.status == 200) {
          res.result?.let {
            Cache.listAction = it
          }
        }
      }) { throwable: Throwable ->
        CustomSdk.errorCallback?.invoke(throwable.message ?: throwable.toString())
      }.isDisposed

  }
}
