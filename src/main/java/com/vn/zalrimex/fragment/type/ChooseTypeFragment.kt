/*
 * Shows the document-type chooser, tints its background from CustomSdk, starts a background fetch
 * of the liveness action list and opens PickImageFragment with a maGiayTo code set by the tapped
 * button. All four buttons share one PickImageFragment instance and one Bundle. Each click
 * overwrites maGiayTo, reassigns the arguments and replaces the SDK container. Any exception
 * during setup is reported through errorCallback with an Error: prefix.
 */
package com.vn.zalrimex.fragment.type

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.vn.zalrimex.R
import com.vn.zalrimex.fragment.image.PickImageFragment
import com.vn.zalrimex.util.CustomSdk
import com.vn.zalrimex.view.CustomButtonChooseType

class ChooseTypeFragment : Fragment() {
  companion object {
    fun newInstance() = ChooseTypeFragment()
  }

  private lateinit var viewModel: ChooseTypeViewModel

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.choose_type_fragment, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    try {
      // The view model is scoped to this fragment, so it lasts until the fragment is destroyed.
      viewModel = ViewModelProvider(this).get(ChooseTypeViewModel::class.java)
      val rlChooseType = requireView().findViewById<RelativeLayout>(R.id.rlChooseType)
      // parseColor throws on an unparsable color string, and the catch below then skips the rest
      // of this block, so no button gets a listener, and reports the error.
      rlChooseType.setBackgroundColor(Color.parseColor(CustomSdk.bgChooseTypeColor))
      // The fetch is not awaited, so a button can open PickImageFragment before Cache.listAction
      // is filled.
      viewModel.getAction()
      // These are created once and shared by every listener below, so the button tapped last
      // decides the maGiayTo value the fragment carries.
      val nextFrag = PickImageFragment()
      val args = Bundle()
      val btnOldCmnd = requireView().findViewById<CustomButtonChooseType>(R.id.btn_old_form)
      btnOldCmnd.setOnClickListener {
        // The old-form button passes cmtnd, and the other three buttons pass cccd, cccdchip and
        // hc.
        args.putString("maGiayTo", "cmtnd")
        nextFrag.arguments = args
        // addToBackStack lets Back undo the replace and show this chooser again.
        requireActivity().supportFragmentManager
          .beginTransaction()
          .replace(R.id.container_ekyc_sdk, nextFrag)
          .addToBackStack(null)
          .commit()
      }
      val btnOld12Digits =
        requireView().findViewById<CustomButtonChooseType>(R.id.btn_old_form_12digits)
      btnOld12Digits.setOnClickListener {
        args.putString("maGiayTo", "cccd")
        nextFrag.arguments = args
        requireActivity().supportFragmentManager
          .beginTransaction()
          .replace(R.id.container_ekyc_sdk, nextFrag)
          .addToBackStack(null)
          .commit()
      }
      val btnNew = requireView().findViewById<CustomButtonChooseType>(R.id.btn_new_form)
      btnNew.setOnClickListener {
        args.putString("maGiayTo", "cccdchip")
        nextFrag.arguments = args
        requireActivity().supportFragmentManager
          .beginTransaction()
          .replace(R.id.container_ekyc_sdk, nextFrag)
          .addToBackStack(null)
          .commit()
      }
      val btnPassport = requireView().findViewById<CustomButtonChooseType>(R.id.btn_passport)
      btnPassport.setOnClickListener {
        args.putString("maGiayTo", "hc")
        nextFrag.arguments = args
        requireActivity().supportFragmentManager
          .beginTransaction()
          .replace(R.id.container_ekyc_sdk, nextFrag)
          .addToBackStack(null)
          .commit()
      }
    } catch (e: Exception) {
      // A null message appears literally, for example as Error: null.
      CustomSdk.errorCallback?.invoke("Error: ${e.message}")
    }
  }

}
