/*
 * Captures a photo of each side of a document through a CameraView, shows each as a thumbnail and
 * keeps it as a Base64 string, then passes both with a type code to viewModel.postOcr.
 * onActivityCreated styles the screen from CustomSdk, resets the capture state, wires listeners in
 * setupView, asks for camera permission, initialises the view model and subscribes to it in event.
 * isFrontBtn decides which slot the next picture fills, and showSelfieBtn swaps the shutter for
 * the submit button once both strings are non-empty. Results from the view model's LiveData are
 * forwarded to CustomSdk callbacks.
 */
package com.vn.zalrimex.fragment.image

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import com.vn.zalrimex.R
import com.vn.zalrimex.model.ocr.OcrData
import com.vn.zalrimex.util.Cache
import com.vn.zalrimex.util.CustomSdk
import com.vn.zalrimex.util.ImageBase64
import com.vn.zalrimex.util.alert
import com.vn.zalrimex.view.ButtonMainTextView
import com.vn.zalrimex.view.ButtonTextView
import com.vn.zalrimex.view.CustomButton
import com.vn.zalrimex.view.CustomButtonMain
import com.vn.zalrimex.view.CustomImageButton
import com.vn.zalrimex.view.RoundedBackgroundImageView

class PickImageFragment : Fragment() {

    companion object {
        fun newInstance() = PickImageFragment()
    }

    /**
     * Filled with CAMERA only in setupPermission and empty before it; the capture click checks
     * this same list.
     */
    private var permissions: ArrayList<String> = arrayListOf()
    /**
     * Cached grant state: set true by setupPermission when already granted or by
     * onRequestPermissionsResult when every result is granted; once true, checkPermission() and
     * openCamera skip their checks.
     */
    private var checkPermission = false
    /**
     * Two request codes let onRequestPermissionsResult tell the batch request from
     * requirePermissions apart from the single-permission request made in checkPermission().
     */
    private var ALL_PERMISSION: Int = 34
    private var PERMISSION: Int = 35
    /**
     * An empty string means no picture for that side; showSelfieBtn and the delete handlers rely
     * on that.
     */
    private var imgFrontStr = ""
    private var imgBackStr = ""

    /**
     * True while the next captured picture goes to the front slot; flipped by capture, delete and
     * the front/back buttons through setFrontBtn.
     */
    private var isFrontBtn = true
    private var typeCode = ""

    private lateinit var viewModel: PickImageViewModel


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pick_image_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        try {

            requireView().findViewById<ButtonTextView>(R.id.frontText).text =
                CustomSdk.frontBtnText
            requireView().findViewById<ButtonTextView>(R.id.backText).text = CustomSdk.backBtnText
            requireView().findViewById<ButtonMainTextView>(R.id.submitText).text =
                CustomSdk.submitBtnText

            // Color.parseColor throws on a colour string it cannot parse; the catch below then
            // reports it and every later step, including listeners, permission and observers, is
            // skipped.
            requireView().findViewById<RelativeLayout>(R.id.rlPickImage)
                .setBackgroundColor(Color.parseColor(CustomSdk.bgPickImageColor))
            requireView().findViewById<CameraView>(R.id.cameraView)
                .setBackgroundColor(Color.parseColor(CustomSdk.bgPickImageColor))
            requireView().findViewById<RelativeLayout>(R.id.mainButton)
                .setBackgroundColor(Color.parseColor(CustomSdk.bgMainButtonColor))

            requireView().findViewById<RoundedBackgroundImageView>(R.id.imgDelete)
                .setImageResource(CustomSdk.imgCloseIcon)
            requireView().findViewById<RoundedBackgroundImageView>(R.id.imgDelete1)
                .setImageResource(CustomSdk.imgCloseIcon)

            // Falls back to CustomSdk.typeIdCard when there are no arguments or no "maGiayTo"
            // entry.
            typeCode = arguments?.getString("maGiayTo") ?: CustomSdk.typeIdCard

            viewModel = ViewModelProvider(this).get(PickImageViewModel::class.java)

            // Reset so a recreated view starts on the front slot with no pictures; the button
            // backgrounds repeat the pairing setFrontBtn(true) applies.
            openedCam = false
            isFrontBtn = true
            imgFrontStr = ""
            imgBackStr = ""
            requireView().findViewById<CustomButton>(R.id.btnfront).setBackground(false)
            requireView().findViewById<CustomButton>(R.id.btnback).setBackground(true)

            requireView().findViewById<ImageView>(R.id.btnFlash).setImageResource(CustomSdk.imgFlashButton)
            requireView().findViewById<ImageView>(R.id.btnRotate).setImageResource(CustomSdk.imgRotateButton)

            // setupView sets the engine and audio before setupPermission may call openCamera, and
            // viewModel must be assigned before event() observes it, since a lateinit read before
            // assignment throws.
            setupView()
            setupPermission()

            viewModel.init()

            event()

        } catch (e: Exception) {
            CustomSdk.errorCallback?.invoke("Error: " + e.message)
        }

    }


    override fun onResume() {
        super.onResume()
        // Opened again on every resume and closed on every pause.
        requireView().findViewById<CameraView>(R.id.cameraView).open()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<CameraView>(R.id.cameraView).close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<CameraView>(R.id.cameraView).destroy()
    }


    private fun setupView() {
        requireView().findViewById<ImageView>(R.id.btnFlash).setOnClickListener {
            // Toggles between OFF and TORCH; any mode other than OFF also returns to OFF.
            if (requireView().findViewById<CameraView>(R.id.cameraView).flash == Flash.OFF) {
                requireView().findViewById<CameraView>(R.id.cameraView).flash = Flash.TORCH
            } else {
                requireView().findViewById<CameraView>(R.id.cameraView).flash = Flash.OFF
            }
        }

        requireView().findViewById<ImageView>(R.id.btnRotate).setOnClickListener {
            requireView().findViewById<CameraView>(R.id.cameraView).toggleFacing()
        }

        requireView().findViewById<ImageView>(R.id.btnBackFrag).setOnClickListener {
            // Pops this screen's back-stack entry when there is one, otherwise leaves it to the
            // activity's back handling.
            if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                requireActivity().supportFragmentManager.popBackStack()
            } else {
                requireActivity().onBackPressed()
            }
        }

        requireView().findViewById<CameraView>(R.id.cameraView).audio = Audio.OFF
        requireView().findViewById<CameraView>(R.id.cameraView).useDeviceOrientation = false

        requireView().findViewById<CameraView>(R.id.cameraView).addCameraListener(object :
            CameraListener() {
            override fun onCameraError(exception: CameraException) {
                super.onCameraError(exception)
                if (CustomSdk.errorCallback != null) {
                    CustomSdk.errorCallback?.invoke("Got CameraException #" + exception.message)
                }
            }

            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                // Pictures that arrive while a video is being recorded are ignored.
                if (requireView().findViewById<CameraView>(R.id.cameraView).isTakingVideo) {
                    return
                }
                try {

                    if (isFrontBtn) {

                        // toBitmap scales the result down to at most 1000 by 1000 and hands the
                        // bitmap to the callback, where the thumbnail, the Base64 string and the
                        // slot switch are applied.
                        result.toBitmap(1000, 1000) { bitmap ->
                            requireView().findViewById<RoundedBackgroundImageView>(R.id.imgfront)
                                .setImageBitmap(bitmap)
                            requireView().findViewById<RoundedBackgroundImageView>(R.id.imgfront)
                                .visibility = View.VISIBLE
                            requireView().findViewById<CustomButton>(R.id.btnfront).visibility =
                                View.GONE
                            requireView().findViewById<RoundedBackgroundImageView>(R.id.imgDelete).visibility =
                                View.VISIBLE

                            imgFrontStr = ImageBase64.encodeTobase64(bitmap)
                            // Only the front image is also copied into Cache; the back image lives
                            // only in imgBackStr.
                            Cache.strFrontImg = imgFrontStr
                            showSelfieBtn()

                            // After the front is captured the next picture goes to the back slot.
                            isFrontBtn = false
                            setFrontBtn(false)

                        }

                    } else {

                        result.toBitmap(1000, 1000) { bitmap ->
                            requireView().findViewById<RoundedBackgroundImageView>(R.id.imgback)
                                .setImageBitmap(bitmap)
                            requireView().findViewById<RoundedBackgroundImageView>(R.id.imgback)
                                .visibility = View.VISIBLE
                            requireView().findViewById<CustomButton>(R.id.btnback).visibility =
                                View.GONE
                            requireView().findViewById<RoundedBackgroundImageView>(R.id.imgDelete1).visibility =
                                View.VISIBLE

                            // isFrontBtn stays false here, so another capture would replace the
                            // back image; once both strings exist showSelfieBtn hides the shutter.
                            imgBackStr = ImageBase64.encodeTobase64(bitmap)

                            showSelfieBtn()
                        }
                    }

                } catch (e: UnsupportedOperationException) {
                    // On an unsupported format the front thumbnail is painted green and the format
                    // is reported if an error callback is set.
                    requireView().findViewById<RoundedBackgroundImageView>(R.id.imgfront)
                        .setImageDrawable(ColorDrawable(Color.GREEN))
                    if (CustomSdk.errorCallback == null) {
                        return
                    }
                    CustomSdk.errorCallback?.invoke("Can't preview this format: " + result.format)
                } finally {
                    // Hides the spinner shown by capturePicture; toBitmap delivers its bitmap
                    // through the callback, so this can run before the thumbnail appears.
                    requireView().findViewById<RelativeLayout>(R.id.pb_loading).visibility =
                        View.GONE
                }
            }
        })

        requireView().findViewById<RoundedBackgroundImageView>(R.id.imgDelete)
            .setOnClickListener {
                // Clearing the string hides the submit button through showSelfieBtn and selects
                // the front slot for the next capture.
                imgFrontStr = ""
                requireView().findViewById<RoundedBackgroundImageView>(R.id.imgfront).visibility =
                    View.GONE
                requireView().findViewById<CustomButton>(R.id.btnfront).visibility = View.VISIBLE
                requireView().findViewById<RoundedBackgroundImageView>(R.id.imgDelete).visibility =
                    View.GONE
                showSelfieBtn()

                isFrontBtn = true
                setFrontBtn(true)
            }

        requireView().findViewById<RoundedBackgroundImageView>(R.id.imgDelete1)
            .setOnClickListener {
                // Same as the front delete, but selects the back slot.
                imgBackStr = ""
                requireView().findViewById<RoundedBackgroundImageView>(R.id.imgback).visibility =
                    View.GONE
                requireView().findViewById<CustomButton>(R.id.btnback).visibility = View.VISIBLE
                requireView().findViewById<RoundedBackgroundImageView>(R.id.imgDelete1).visibility =
                    View.GONE
                showSelfieBtn()

                isFrontBtn = false
                setFrontBtn(false)
            }

        requireView().findViewById<CustomButtonMain>(R.id.btnSelfie).setOnClickListener {
            // Sends whatever strings are held; the button is only visible when both are non-empty.
            viewModel.postOcr(typeCode, imgFrontStr, imgBackStr)
        }

        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // Forces the Camera1 engine on API 23 and lower.
                requireView().findViewById<CameraView>(R.id.cameraView).engine = Engine.CAMERA1
            }

            requireView().findViewById<CustomImageButton>(R.id.capturePicture).setOnClickListener {

                // checkPermission() may ask for a missing permission and return false, so that tap
                // only prompts; openCamera binds the camera to the view lifecycle on the first
                // allowed tap.
                if (checkPermission(permissions)) {
                    openCamera()
                    capturePicture()
                }

            }

            requireView().findViewById<CustomButton>(R.id.btnfront).setOnClickListener {
                // Only chooses the slot and its highlight; nothing is captured until the shutter
                // is tapped.
                setFrontBtn(true)
            }

            requireView().findViewById<CustomButton>(R.id.btnback).setOnClickListener {
                setFrontBtn(false)
            }

        } catch (e: Exception) {
            CustomSdk.errorCallback?.invoke("Error: " + e.message)
        }

    }

    /**
     * Example: front captured and back empty gives submit hidden and shutter shown; deleting
     * either side reverts to that state.
     */
    private fun showSelfieBtn() {
        if (imgFrontStr.isNotEmpty() && imgBackStr.isNotEmpty()) {
            requireView().findViewById<CustomButtonMain>(R.id.btnSelfie).visibility = View.VISIBLE
            requireView().findViewById<CustomImageButton>(R.id.capturePicture).visibility = View.GONE
        } else {
            requireView().findViewById<CustomButtonMain>(R.id.btnSelfie).visibility = View.GONE
            requireView().findViewById<CustomImageButton>(R.id.capturePicture).visibility =
                View.VISIBLE
        }
    }

    /**
     * Keeps the highlight and isFrontBtn in step; the selected side's button gets
     * setBackground(false).
     */
    private fun setFrontBtn(isFront: Boolean) {
        if (isFront) {
            requireView().findViewById<CustomButton>(R.id.btnfront).setBackground(false)
            requireView().findViewById<CustomButton>(R.id.btnback).setBackground(true)
            isFrontBtn = true
        } else {
            requireView().findViewById<CustomButton>(R.id.btnfront).setBackground(true)
            requireView().findViewById<CustomButton>(R.id.btnback).setBackground(false)
            isFrontBtn = false
        }
    }

    private fun capturePicture() {
        // Pictures are refused in VIDEO mode, and a tap while a picture is already in progress is
        // ignored.
        if (requireView().findViewById<CameraView>(R.id.cameraView).mode == Mode.VIDEO) {
            alert("Can't take HQ pictures while in VIDEO mode.")
            return
        }
        if (requireView().findViewById<CameraView>(R.id.cameraView).isTakingPicture) return
        requireView().findViewById<RelativeLayout>(R.id.pb_loading).visibility = View.VISIBLE
        // takePictureSnapshot captures from the preview stream; the spinner shown above is hidden
        // in onPictureTaken's finally block.
        requireView().findViewById<CameraView>(R.id.cameraView).takePictureSnapshot()
    }

    /**
     * Guards openCamera so the lifecycle binding happens once per created view; reset to false in
     * onActivityCreated.
     */
    private var openedCam = false

    private fun openCamera() {
        // Does nothing until camera permission is known to be granted.
        if (!openedCam && checkPermission) {
            requireView().findViewById<CameraView>(R.id.cameraView)
                .setLifecycleOwner(viewLifecycleOwner)
            openedCam = true
        }
    }

    private fun setupPermission() {
        permissions = arrayListOf<String>(Manifest.permission.CAMERA)

        // If CAMERA is granted already, the camera is bound at once; otherwise binding waits for
        // onRequestPermissionsResult.
        checkPermission = checkFullPermission(permissions)
        if (!checkPermission) {
            requirePermissions(this.permissions)
        } else {
            openCamera()
        }
    }

    /**
     * Returns true at once when the cached flag is set; otherwise requests the first missing
     * permission alone with code PERMISSION and returns false. When all are already granted it
     * returns true without updating the flag.
     */
    private fun checkPermission(permissions: List<String>): Boolean {
        if (checkPermission) {
            return true
        }
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf<String>(permission),
                    PERMISSION
                )
                return false
            }
        }
        return true
    }

    /**
     * Only checks, never prompts; an empty list yields true.
     */
    private fun checkFullPermission(permissions: List<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun requirePermissions(permissions: List<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requests all listed permissions together under ALL_PERMISSION, and only on API 23
            // and higher.
            requestPermissions(permissions.toTypedArray(), ALL_PERMISSION)
        }
    }

    private fun checkPermissionReAsk(permissions: String) {
        val check = ActivityCompat.shouldShowRequestPermissionRationale(
            requireActivity(),
            permissions
        )
        // A false rationale result after a denial leads to an alert, and only for CAMERA.
        if (!check) {
            if (permissions == Manifest.permission.CAMERA) {
                alert(getString(R.string.alert_re_permisson, getString(R.string.CAMERA)))
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        try {
            // Any denied result returns early, leaving the flag false; otherwise the flag is set
            // and the camera is bound.
            if (requestCode == ALL_PERMISSION) {
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                }
                checkPermission = true
                openCamera()
            }

            if (requestCode == PERMISSION) {
                // Only the first result is examined; an empty result array throws and is reported
                // by the catch below.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    checkPermissionReAsk(permissions[0])
                }
            }
        } catch (e: Exception) {
            CustomSdk.errorCallback?.invoke("error: " + e.message)
        }
    }

    /**
     * Subscribes to the view model's four LiveData streams with viewLifecycleOwner, so updates
     * stop when this view is destroyed.
     */
    private fun event() {

        // on error
        val messageObserver = Observer<String> { message ->

        }

        // Loading bar
        val loadingObserver = Observer<Int> { status ->
            if (status == null || status != View.GONE) {
                // A null status or any value other than GONE, for example VISIBLE or INVISIBLE,
                // shows the spinner.
                requireView().findViewById<RelativeLayout>(R.id.pb_loading).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.pb_loading).visibility = View.GONE
            }
        }

        //on get ORC successfully
        val successObserver = Observer<String> { message ->
            if (message.isNotBlank()) {
                // Blank messages are not forwarded.
                CustomSdk.successCallbackOrc?.invoke(message)
            }
        }

        //on get ORC successfully
        val dataOrcObserver = Observer<OcrData> { data ->
            try {
                if (data != null) {
                    // For non-null data the callbacks receive the front image, the back image, the
                    // type code, then the data serialised to JSON by Gson, in that order; a thrown
                    // exception only prints its stack trace.
                    CustomSdk.frontImageStr?.invoke(imgFrontStr)
                    CustomSdk.backImageStr?.invoke(imgBackStr)
                    CustomSdk.typeCardIdStr?.invoke(typeCode)
                    CustomSdk.orcDataModel?.invoke( Gson().toJson(data))
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The OCR data observer is registered first, ahead of the success, error and loading
        // observers.
        viewModel.data.observe(viewLifecycleOwner, dataOrcObserver)
        viewModel.successMessage.observe(viewLifecycleOwner, successObserver)
        viewModel.errMessage.observe(viewLifecycleOwner, messageObserver)
        viewModel.loading.observe(viewLifecycleOwner, loadingObserver)
    }
}
