/*
 * Hosts the eKYC screens: before inflating its layout it applies the theme and locale held in
 * CustomSdk, fills in any empty button labels, asks SDKViewModel for a transaction code and shows
 * the fragment named by the "screenType" extra. It forwards permission results to its fragments
 * and hides the soft keyboard when a touch ends outside the focused EditText. Any exception during
 * setup goes to CustomSdk.errorCallback.
 */
package com.vn.zalrimex

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.vn.zalrimex.fragment.image.PickImageFragment
import com.vn.zalrimex.fragment.selfie.SelfieFragment
import com.vn.zalrimex.fragment.type.ChooseTypeFragment
import com.vn.zalrimex.fragment.updateProfile.UpdateProfileFragment
import com.vn.zalrimex.util.CustomSdk
import java.util.Locale

class EkycActivity : AppCompatActivity() {
  private lateinit var viewModel: SDKViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    try {
      // The theme has to be set before super.onCreate and setContentView so the inflated views use
      // it; zero leaves the manifest theme in place.
      if (CustomSdk.customTheme != 0) setTheme(CustomSdk.customTheme)
      changeLanguage(CustomSdk.currentLanguage)
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_ekyc)
      // Runs after changeLanguage, so the default labels come out in the chosen language; labels
      // the caller already set are kept.
      if (CustomSdk.frontBtnText.isEmpty()) { CustomSdk.frontBtnText = getString(R.string.front) }
      if (CustomSdk.backBtnText.isEmpty()) { CustomSdk.backBtnText = getString(R.string.back) }
      if (CustomSdk.submitBtnText.isEmpty()) { CustomSdk.submitBtnText = getString(R.string.submit) }
      viewModel = ViewModelProvider(this).get(SDKViewModel::class.java)
      if (CustomSdk.codeTransaction.isBlank()) {
        viewModel.init()
      }
      // Called even when a code is already set; a successful response overwrites
      // CustomSdk.codeTransaction.
      viewModel.getTransaction()
      var screen = "1"
      if (intent.hasExtra("screenType")) {
        // If the extra holds no string, getStringExtra gives null and toString turns it into
        // "null", which falls to the else branch and shows PickImageFragment.
        screen = intent.getStringExtra("screenType").toString()
      }
      val fragmentTransaction = supportFragmentManager.beginTransaction()
      // "0" opens type choice, "1" and unknown values open image picking, "2" selfie, "3" profile
      // update.
      when (screen) {
        "0" -> fragmentTransaction.replace(R.id.container_ekyc_sdk, ChooseTypeFragment())
        "1" -> fragmentTransaction.replace(R.id.container_ekyc_sdk, PickImageFragment())
        "2" -> {
          fragmentTransaction.replace(R.id.container_ekyc_sdk, SelfieFragment())
        }
        "3" -> {
          fragmentTransaction.replace(R.id.container_ekyc_sdk, UpdateProfileFragment())
        }
        else -> {
          fragmentTransaction.replace(R.id.container_ekyc_sdk, PickImageFragment())
        }
      }
      // A recreated activity keeps the screens its fragment manager restored from saved state.
      if (savedInstanceState == null) fragmentTransaction.commit()
      event()
    } catch (e: Exception) {
      e.printStackTrace()
      CustomSdk.errorCallback?.invoke("Error: ${e.message}")
    }
  }

  private fun event() {}

  // Results of requests made on the activity (ActivityCompat.requestPermissions) are handed on to
  // the fragments, which tell their own request codes apart.
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    supportFragmentManager.fragments.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
  }

  private fun changeLanguage(code: String) {
    val conf = resources.configuration
    // Sets both the JVM default locale and the resources configuration, so later getString calls
    // resolve in this language.
    val locale = Locale(code)
    Locale.setDefault(locale)
    conf.locale = locale
    resources.updateConfiguration(conf, resources.displayMetrics)
  }

  // Hides the soft keyboard when touching outside the focused EditText
  override fun dispatchTouchEvent(event: MotionEvent): Boolean {
    val v = currentFocus
    var ret = false
    try {
      ret = super.dispatchTouchEvent(event)
      if (v is EditText) {
        // A touch that cleared the focus leaves nothing to compare; the dispatch result stands.
        val w = currentFocus ?: return ret
        val scrcoords = IntArray(2)
        w.getLocationOnScreen(scrcoords)
        // Maps raw screen coordinates into the parent's space: with the view at screen x 100, left
        // 20 and rawX 150, x is 70, which counts as inside only if it is below right.
        val x = event.rawX + w.left - scrcoords[0]
        val y = event.rawY + w.top - scrcoords[1]
        // Only a lifted finger outside the bounds hides the keyboard, so drags and presses inside
        // the field keep it open.
        if (event.action == MotionEvent.ACTION_UP && (x < w.left || x >= w.right || y < w.top || y > w.bottom)
        ) {
          val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.hideSoftInputFromWindow(window.currentFocus!!.windowToken, 0)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      // A failed dispatch reports the event as not consumed.
      ret = false
    }
    return ret
  }

  override fun onTouchEvent(event: MotionEvent?): Boolean {
    // Touches that no view consumed are treated as handled here.
    return true
  }
}
