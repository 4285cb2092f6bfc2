/*
 * Shows a camera screen where the user takes one photo, encodes it to Base64 and submits it
 * through UpdateProfileViewModel.postUpdateProfile. onActivityCreated styles the views from
 * CustomSdk settings, then setupView wires the buttons and camera listener, setupPermission asks
 * for CAMERA, and event observes the view model's loading state. The checkPermission flag, set by
 * setupPermission or by a granted ALL_PERMISSION result, gates openCamera, which binds cameraView1
 * to the view lifecycle at most once. A capture tap runs capturePicture, and onPictureTaken fills
 * imgStr and reveals submit, so submit sends the latest decoded snapshot.
 */
package com.vn.zalrimex.fragment.updateProfile

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import com.vn.zalrimex.R
import com.vn.zalrimex.util.CustomSdk
import com.vn.zalrimex.util.ImageBase64
import com.vn.zalrimex.util.alert
import kotlinx.android.synthetic.main.update_profile_fragment.*

class UpdateProfileFragment : Fragment() {

    companion object {
        fun newInstance() = UpdateProfileFragment()
    }

    // Holds the permissions to ask for; setupPermission fills it with CAMERA before any capture
    // tap reads it.
    private var permissions = ArrayList<String>()
    // True once every permission in permissions is granted; checkPermission(list) returns early on
    // it and openCamera requires it.
    private var checkPermission = false
    // Request codes that let onRequestPermissionsResult tell the full request from
    // requirePermissions (ALL_PERMISSION) apart from the single-permission request made in
    // checkPermission (PERMISSION).
    private var ALL_PERMISSION = 34
    private var PERMISSION = 35

    // Base64 text of the last decoded photo; it stays empty until onPictureTaken decodes one, and
    // submit passes it as is to the view model.
    private var imgStr = ""
    private var secondTakePic : Long = 0
    private lateinit var viewModel: UpdateProfileViewModel
    // Keeps openCamera from binding the camera to the lifecycle owner more than once.
    private var openedCam = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.update_profile_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Any exception during setup, such as Color.parseColor rejecting a malformed colour
        // string, goes to errorCallback and stops the remaining steps; one without a message is
        // reported by its type.
        try {
            submitText.text = CustomSdk.submitBtnText
            // The view model must exist before setupView and event run, since the submit listener
            // and the observers use it.
            viewModel = ViewModelProvider(this).get(UpdateProfileViewModel::class.java)
            rlPickImage1.setBackgroundColor(Color.parseColor(CustomSdk.bgPickImageColor))
            cameraView1.setBackgroundColor(Color.parseColor(CustomSdk.bgPickImageColor))
            mainButton1.setBackgroundColor(Color.parseColor(CustomSdk.bgMainButtonColor))
            btnFlash1.setImageResource(CustomSdk.imgFlashButton)
            btnRotate1.setImageResource(CustomSdk.imgRotateButton)
            focusView.setViewColor(Color.parseColor(CustomSdk.bgPickImageColor))
            imgStr = ""
            setupView()
            // Runs after setupView so the camera listener and engine choice are in place before
            // openCamera may bind the camera.
            setupPermission()
            viewModel.init()
            event()
        } catch (e: Exception) {
            (e.message ?: e.toString()).let {
                CustomSdk.errorCallback?.invoke(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // open and close follow the fragment's visibility, while destroy in onDestroyView releases
        // the camera together with the view.
        cameraView1.open()
    }

    override fun onPause() {
        super.onPause()
        cameraView1.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cameraView1.destroy()
    }

    private fun takePicture() {

        capturePicture()
    }

    private fun setupView() {
        btnFlash1.setOnClickListener {
            // Flash toggles between OFF and TORCH only; any other flash value turns to OFF on the
            // next tap.
            if (cameraView1.flash == Flash.OFF) {
                cameraView1.flash = Flash.TORCH
            } else {
                cameraView1.flash = Flash.OFF
            }
        }

        btnRotate1.setOnClickListener {
            cameraView1.toggleFacing()
        }

        btnBackFrag1.setOnClickListener {
            // Pops the back stack when it has entries; otherwise the activity handles back itself.
            if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                requireActivity().supportFragmentManager.popBackStack()
            } else {
                requireActivity().onBackPressed()
            }
        }

        cameraView1.audio = Audio.OFF
        cameraView1.useDeviceOrientation = false
        cameraView1.addCameraListener(object : CameraListener() {
            override fun onCameraError(exception: CameraException) {
                super.onCameraError(exception)
                CustomSdk.errorCallback?.invoke("Got CameraException #${exception.message}")
            }

            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                // A snapshot arriving while video is recording is ignored, leaving imgStr and
                // submit unchanged.
                if (cameraView1.isTakingVideo) {
                    return
                }
                try {
                    // The bitmap is decoded to fit within 1000x1000, and imgStr is only set when
                    // the decode callback runs; submit shows only then, so it sends the photo taken.
                    result.toBitmap(1000, 1000) {
                        imgStr = ImageBase64.encodeTobase64(it)
                        submit.visibility = View.VISIBLE
                    }
                } catch (e: UnsupportedOperationException) {
                    // Raised when the result's format can't become a bitmap; imgStr then keeps its
                    // previous value and submit its previous visibility.
                    CustomSdk.errorCallback?.invoke("Can't preview this format: ${result.format}")
                } finally {
                    // This runs whether or not decoding succeeded, so the spinner always hides.
                    pb_loading1.visibility = View.GONE
                }
            }
        })

        try {
            // On API 23 and below the Camera1 engine is used; newer devices keep the view's
            // configured engine.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                cameraView1.engine = Engine.CAMERA1
            }
            submit.setOnClickListener {
                viewModel.postUpdateProfile(imgStr)
            }

            capturePicture.setOnClickListener {
                // When permission is missing, checkPermission requests it and the tap does nothing
                // more, so the user must tap again after granting.
                if (checkPermission(permissions)) {
                    openCamera()
                    takePicture()
                    // The capture button hides after a permitted tap, so one photo is taken per
                    // visit to this screen.
                    capturePicture.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            CustomSdk.errorCallback?.invoke("Error: ${e.message}")
        }
    }

    private fun capturePicture() {
        // Snapshots are refused in VIDEO mode and skipped while a capture is running, so the
        // spinner is shown only when a snapshot actually starts.
        if (cameraView1.mode == Mode.VIDEO) {
            alert("Can't take HQ pictures while in VIDEO mode.")
            return
        }
        if (cameraView1.isTakingPicture) return
        pb_loading1.visibility = View.VISIBLE
        // The snapshot result arrives in onPictureTaken, whose finally block hides the spinner
        // again.
        cameraView1.takePictureSnapshot()
    }

    private fun openCamera() {
        if (!openedCam && checkPermission) {
            // Binding to viewLifecycleOwner lets the view open and close the camera along with the
            // fragment's view lifecycle.
            cameraView1.setLifecycleOwner(viewLifecycleOwner)
            openedCam = true
        }
    }

    private fun setupPermission() {
        permissions = arrayListOf(Manifest.permission.CAMERA)
        // If CAMERA is already granted the camera is bound now; otherwise binding waits for
        // onRequestPermissionsResult.
        checkPermission = checkFullPermission(permissions)
        if (!checkPermission) {
            requirePermissions(permissions)
        } else {
            openCamera()
        }
    }

    private fun checkPermission(permissions: List<String>): Boolean {
        if (checkPermission) {
            return true
        }
        // Stops at the first permission not granted, requests just that one under PERMISSION and
        // returns false; when all are granted, or the list is empty, it returns true.
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(it),
                    PERMISSION
                )
                return false
            }
        }
        return true

    }

    // Only checks, never requests: false at the first permission not granted, true for all granted
    // or an empty list.
    private fun checkFullPermission(permissions: List<String>): Boolean {
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun requirePermissions(permissions: List<String>) {
        // Below API 23 permissions are granted at install time, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(permissions.toTypedArray(), ALL_PERMISSION)
    }

    private fun checkPermissionReAsk(permissions: String) {
        // After a denial, shouldShowRequestPermissionRationale is false when the user chose not to
        // be asked again, and only then is the alert shown.
        var check = ActivityCompat.shouldShowRequestPermissionRationale(
            requireActivity(),
            permissions
        )
        if (!check) {
            // Only CAMERA has a message; any other permission name shows nothing.
            when (permissions) {
                Manifest.permission.CAMERA -> {
                    alert(
                        getString(
                            R.string.alert_re_permisson,
                            getString(R.string.CAMERA)
                        )
                    )
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            if (requestCode == ALL_PERMISSION) {
                // Returns at the first denied result, leaving checkPermission false and the camera
                // unbound.
                grantResults.forEach {
                    if (it != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                }
                checkPermission = true
                openCamera()
            }
            if (requestCode == PERMISSION) {
                // An empty grantResults makes index 0 throw, and the catch below only prints the
                // stack trace.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    checkPermissionReAsk(permissions[0])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun event() {
        viewModel.errMessage.observe(viewLifecycleOwner, Observer {
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // A null value or any value other than View.GONE shows the spinner; only GONE hides
            // it.
            if (it == null || it != View.GONE) {
                pb_loading1.visibility = View.VISIBLE
            } else {
                pb_loading1.visibility = View.GONE
            }
        })

        // Created but never attached to any LiveData
        val successObserver = Observer<String> {
            if (it.length > 0) {
                val ekycResultFragment = UpdateProfileFragment()
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ekycResultFragment).addToBackStack(null).commit()
            }
        }

    }


}
