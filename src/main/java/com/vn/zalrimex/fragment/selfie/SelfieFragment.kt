/*
 * Runs a timed selfie capture. Once camera permission is held and the capture button is tapped, a
 * countdown ticks once per second and takes a preview snapshot on every tick. Each tick also shows
 * the name of the current entry from a copy of the cached action list, and moves to the next entry
 * when that entry's time has run out. Each snapshot is scaled to at most 1000 by 1000,
 * base64-encoded and added to imageVideos together with secondTakePic. When the countdown ends,
 * the submit button appears; tapping it stores the list as JSON in imgStr and passes the list to
 * the view model, and a successStatus of 200 hands imgStr to CustomSdk.listImageFromVideo. The
 * checkPermission and openedCam flags are shared by setup, the capture button and the permission
 * result handler.
 */
package com.vn.zalrimex.fragment.selfie

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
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
import com.vn.zalrimex.model.livenessVideo.AnhVideo
import com.vn.zalrimex.model.livenessVideo.NoiDungHanhDong
import com.vn.zalrimex.util.alert
import com.vn.zalrimex.util.Cache
import com.vn.zalrimex.util.CustomSdk
import com.vn.zalrimex.util.ImageBase64
import com.vn.zalrimex.view.ButtonMainTextView
import com.vn.zalrimex.view.ContentTextView
import com.vn.zalrimex.view.CustomButtonMain
import com.vn.zalrimex.view.CustomImageButton
import com.vn.zalrimex.view.FocusView

class SelfieFragment : Fragment() {

    companion object {

        fun newInstance() = SelfieFragment()
    }

    private lateinit var viewModel: SelfieViewModel
    /**
     * Empty until setupPermission fills it with the camera permission; the capture button checks
     * this list.
     */
    private var permissions: ArrayList<String> = arrayListOf()
    /**
     * True once camera permission is known to be held, either at setup or from an ALL_PERMISSION
     * result. checkPermission(list) returns true at once when it is set.
     */
    private var checkPermission = false
    /**
     * Guards openCamera so the camera is bound to the view lifecycle only once.
     */
    private var openedCam = false
    /**
     * Request code for the fragment's own request at setup; only this code sets checkPermission in
     * onRequestPermissionsResult.
     */
    private var ALL_PERMISSION = 34
    /**
     * Request code for the activity-level request made from checkPermission(list); a denial under
     * it may lead to the re-permission alert.
     */
    private var PERMISSION = 35
    /**
     * One entry per snapshot whose bitmap was delivered, in delivery order.
     */
    private var imageVideos: ArrayList<AnhVideo> = arrayListOf()
    /**
     * Elapsed whole seconds at the latest tick. It is read when a bitmap callback runs, not when
     * the snapshot was requested.
     */
    private var secondTakePic = 0L
    /**
     * Kept so onDestroyView can cancel a running countdown.
     */
    private var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.selfie_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Color.parseColor throws on a malformed colour string. The catch then skips the rest of
        // the setup, including the listeners and the permission request, and reports the error.
        try {
            viewModel = ViewModelProvider(this).get(SelfieViewModel::class.java)
            requireView().findViewById<ButtonMainTextView>(R.id.submitText).text =
                CustomSdk.submitBtnText
            requireView().findViewById<RelativeLayout>(R.id.rlPickImage1).setBackgroundColor(
                Color.parseColor(CustomSdk.bgPickImageColor)
            )
            requireView().findViewById<CameraView>(R.id.cameraView1).setBackgroundColor(
                Color.parseColor(CustomSdk.bgPickImageColor)
            )
            requireView().findViewById<RelativeLayout>(R.id.mainButton1).setBackgroundColor(
                Color.parseColor(CustomSdk.bgMainButtonColor)
            )
            requireView().findViewById<ImageView>(R.id.btnFlash1)
                .setImageResource(CustomSdk.imgFlashButton)
            requireView().findViewById<ImageView>(R.id.btnRotate1)
                .setImageResource(CustomSdk.imgRotateButton)
            requireView().findViewById<FocusView>(R.id.focusView)
                .setViewColor(Color.parseColor(CustomSdk.bgPickImageColor))
            requireView().findViewById<FocusView>(R.id.focusView)
                .setIndicatorViewColor(Color.parseColor(CustomSdk.livenessIndicatorColor))
            // The list is fetched only when nothing is cached; takePicture does nothing while
            // Cache.listAction is null.
            if (Cache.listAction == null) {
                viewModel.getAction()
            }
            setupView()
            setupPermission()
            viewModel.init()
            event()
        }catch (e: Exception){
            // Any exception from the setup above reaches the host as a single message string.
            CustomSdk.errorCallback?.invoke("Error: ${e.message}")
        }

    }

    override fun onResume() {
        super.onResume()
        // Opened on every resume and closed in onPause, so the camera is only held while the
        // fragment is resumed.
        requireView().findViewById<CameraView>(R.id.cameraView1).open()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<CameraView>(R.id.cameraView1).close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        requireView().findViewById<CameraView>(R.id.cameraView1).destroy()
    }

    /**
     * Does nothing without a cached action list, which is why the capture button stays visible in
     * that case.
     */
    private fun takePicture() {
        if (Cache.listAction != null) {
            // Each entry is copied into a new list, so removing entries below leaves
            // Cache.listAction unchanged.
            var danhSachHanhDong = ArrayList(Cache.listAction!!.hanhDong.noiDungHanhDongs.map { it.copy() })
            // Length of the countdown in seconds; the timer runs for this many times 1000 ms.
            var thoiGianQuayVideo = Cache.listAction!!.hanhDong.thoiGianQuayVideo
            // Remaining-seconds mark at which the current entry began. Example: with 10 seconds
            // and entries of 3 and 4, the first entry ends when 7 seconds remain (mark becomes 7),
            // and the second ends when 3 remain (mark becomes 3).
            var thoiGianDoiHanhDong = thoiGianQuayVideo
            // One tick per second for thoiGianQuayVideo seconds. Each tick takes a snapshot and
            // may move to the next action. When the timer finishes, the submit button is shown.
            // onDestroyView cancels it, so no tick reaches a destroyed view.
            timer = object : CountDownTimer(thoiGianQuayVideo * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Example: in a 10-second run with 6500 ms left, integer division gives 6, so
                    // pictures taken now are stamped 4.
                    secondTakePic = thoiGianQuayVideo - millisUntilFinished / 1000
                    // A snapshot is requested on every tick, whether or not any entries are left.
                    capturePicture()
                    if (danhSachHanhDong.isNotEmpty()) {
                        noiDung = danhSachHanhDong[0]
                        if (!ckSetText) {
                            // The name is written only on the first tick of each entry; ckSetText
                            // blocks rewrites on later ticks.
                            requireView().findViewById<ContentTextView>(R.id.txtDoiHanhDong).text = noiDung.tenHanhDong
                            ckSetText = true
                        }
                        // Move on to the next action once the current one's time has elapsed
                        // (on a later tick, too, if the tick at that second was skipped)
                        if (millisUntilFinished/1000 <= thoiGianDoiHanhDong - noiDung.thoiGianHanhDong) {
                            // When the last entry is removed, its name stays on screen until the
                            // end.
                            danhSachHanhDong.removeAt(0)
                            ckSetText = false
                            thoiGianDoiHanhDong -= noiDung.thoiGianHanhDong
                            Log.d("test", "tesst time doi hanh dong")
                        }
                    }
                }
                // Reassigned to the head of the list on each tick before it is read, so it is
                // never read uninitialised.
                lateinit var noiDung: NoiDungHanhDong
                // Reset whenever an entry is removed, so the next entry's name is shown on the
                // following tick.
                var ckSetText = false

                override fun onFinish() {
                    Log.d("test", "tesst time finish")
                    // The submit button only becomes visible after the countdown has run to its
                    // end.
                    requireView().findViewById<CustomButtonMain>(R.id.submit).visibility = View.VISIBLE
                }
            }.start()
        }
    }



    private fun setupView() {
        requireView().findViewById<ImageView>(R.id.btnFlash1).setOnClickListener {
            // Toggles between OFF and TORCH; any other flash mode is switched to OFF.
            if (requireView().findViewById<CameraView>(R.id.cameraView1).flash == Flash.OFF) {
                requireView().findViewById<CameraView>(R.id.cameraView1).flash = Flash.TORCH
            } else {
                requireView().findViewById<CameraView>(R.id.cameraView1).flash = Flash.OFF
            }
        }
        requireView().findViewById<ImageView>(R.id.btnRotate1).setOnClickListener {
            requireView().findViewById<CameraView>(R.id.cameraView1).toggleFacing()
        }
        requireView().findViewById<ImageView>(R.id.btnBackFrag1).setOnClickListener {
            // Pops this fragment's back stack when it has entries, and otherwise falls back to the
            // activity's back handling.
            if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                requireActivity().supportFragmentManager.popBackStack()
            } else
                requireActivity().onBackPressed()
        }
        requireView().findViewById<CameraView>(R.id.cameraView1).audio = Audio.OFF
        requireView().findViewById<CameraView>(R.id.cameraView1).useDeviceOrientation = false
        requireView().findViewById<CameraView>(R.id.cameraView1).addCameraListener(object : CameraListener() {
                override fun onCameraError(exception: CameraException) {
                    super.onCameraError(exception)
                    CustomSdk.errorCallback?.invoke("Got CameraException #" + exception.message)
                }

                override fun onPictureTaken(result: PictureResult) {
                    super.onPictureTaken(result)
                    // Snapshots that arrive while video is being recorded are dropped.
                    if (requireView().findViewById<CameraView>(R.id.cameraView1).isTakingVideo){
                        return
                    }
                    try {
                        // The bitmap is delivered in a callback, so each entry is appended after
                        // this method returns, and possibly after a later tick.
                        result.toBitmap(1000, 1000) {
                            imageVideos.add(AnhVideo(ImageBase64.encodeTobase64(it), secondTakePic))
                        }
                    } catch (e: UnsupportedOperationException) {
                        // A format that cannot be turned into a bitmap is reported, and no entry
                        // is added for that picture.
                        CustomSdk.errorCallback?.invoke("Can't preview this format: ${result.format}")
                    }
                }
            })
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // Devices on API 23 or lower use the older camera engine.
                requireView().findViewById<CameraView>(R.id.cameraView1).engine = Engine.CAMERA1
            }

            requireView().findViewById<CustomButtonMain>(R.id.submit).setOnClickListener {
                // Stores the list as it stands at the moment of the tap; the success observer
                // passes this string on, not the list's later state.
                imgStr =Gson().toJson(imageVideos)
                viewModel.postConfirmOcr(imageVideos)
            }

            // The button is hidden once the countdown starts, so a second timer cannot run
            // alongside the first. Nothing starts until camera permission is held, nor without
            // the action list, and the button then stays for another tap.
            requireView().findViewById<CustomImageButton>(R.id.capturePicture).setOnClickListener{
                if (checkPermission(permissions)){
                    // Binds the camera to the view lifecycle if permission arrived after setup.
                    openCamera()
                    takePicture()
                    if (Cache.listAction != null)
                        requireView().findViewById<CustomImageButton>(R.id.capturePicture).visibility = View.GONE
                }
            }

        } catch (e: Exception) {
            CustomSdk.errorCallback?.invoke("Error: ${e.message}")
        }

    }
    /**
     * Empty until the first submit tap. It is read when the view model reports status 200.
     */
    var imgStr:String = ""
    private fun capturePicture() {
        // In video mode, a picture is refused with an alert, so that tick produces no image.
        if (requireView().findViewById<CameraView>(R.id.cameraView1).mode == Mode.VIDEO) {
            alert("Can't take HQ pictures while in VIDEO mode.")
            return
        }
        // A tick that arrives while a snapshot is still in progress produces no image for that
        // second.
        if (requireView().findViewById<CameraView>(R.id.cameraView1).isTakingPicture) return
        requireView().findViewById<CameraView>(R.id.cameraView1).takePictureSnapshot()
    }
    private fun openCamera()
    {
        if (!openedCam && checkPermission)
        {
            // Binding the lifecycle owner lets the camera follow the view's lifecycle. It happens
            // only once and only after permission is held.
            requireView().findViewById<CameraView>(R.id.cameraView1).setLifecycleOwner(viewLifecycleOwner)
            openedCam = true
        }
    }
    private fun setupPermission() {
        permissions = arrayListOf(Manifest.permission.CAMERA)
        // Only checks here; a request is made only when something is missing.
        checkPermission = checkFullPermission(permissions)
        if (!checkPermission)
            requirePermissions(permissions)
        else
            openCamera()
    }
    /**
     * Returns true at once when the flag is set. Otherwise it requests only the first missing
     * permission, under PERMISSION, and returns false. When all are granted it returns true
     * without setting the flag.
     */
    private fun checkPermission(permissions: List<String>): Boolean {
        if (this.checkPermission) return true
        permissions.forEach { permission ->
            if (ActivityCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission), PERMISSION)
                return false
            }
        }
        return true
    }
    /**
     * Checks without requesting; an empty list gives true.
     */
    private fun checkFullPermission(permissions: List<String>): Boolean {
        permissions.forEach { permission ->
            if (ActivityCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requirePermissions(permissions: List<String>) {
        // Below API 23 there is no runtime request, so checkPermission stays false after setup on
        // those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions.toTypedArray(), ALL_PERMISSION)
        }
    }

    private fun checkPermissionReAsk(permissions: String) {
        // When the system would not show a rationale for the permission, an alert for CAMERA is
        // shown instead.
        val check = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permissions)
        if (!check) if (permissions == Manifest.permission.CAMERA) {
            alert(getString(R.string.alert_re_permisson, getString(R.string.CAMERA)))
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            // Any denied result returns early and leaves checkPermission false, so a later capture
            // tap asks again.
            if (requestCode == ALL_PERMISSION) {
                grantResults.forEach { result ->
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                }
                checkPermission = true
                openCamera()
            }
            if (requestCode == PERMISSION)
                // Only the first result is read; an empty result array throws here and is caught
                // below.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    checkPermissionReAsk(permissions[0])
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun event(){
        viewModel.errMessage.observe(viewLifecycleOwner, Observer {

        })
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // Only GONE hides the spinner. A null or any other value shows it.
            if (it == null || it != View.GONE) {
                requireView().findViewById<RelativeLayout>(R.id.pb_loading1).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.pb_loading1).visibility = View.GONE
            }
        })
        viewModel.successStatus.observe(viewLifecycleOwner, Observer {
            // Only status 200 hands imgStr to the host; any other value does nothing here.
            if (it == 200) {
                CustomSdk.listImageFromVideo?.invoke(imgStr)
            }
        })
    }
}
