package com.vn.zalrimex

import androidx.lifecycle.ViewModel
import com.vn.zalrimex.http.API
import com.vn.zalrimex.util.CustomSdk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class SDKViewModel : ViewModel() {
  private lateinit var body: HashMap<String, String>
  fun init() {
  }

  /**
   * A non-200 status goes to the error callback. On success the result is stored as the
   * transaction code, then passed to the code callback. A failure without a message is reported
   * by its type.
   */
  fun getTransaction() {
    API.apiService.getTransaction()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe({
        if (it.status != 200) {
          CustomSdk.errorCallback?.invoke(it.message)
        } else {
          it.result?.let {part ->  CustomSdk.codeTransaction = part}
          it.result?.let {part -> CustomSdk.code_transaction?.invoke(part) }
        }
      }, {
        (it.message ?: it.toString()).let { part ->
          CustomSdk.errorCallback?.invoke(part)
        }
      }).isDisposed
  }
}
