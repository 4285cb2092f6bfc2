// Stand-in for the camera device, which Robolectric does not have: a Robolectric shadow of
// CameraView whose takePictureSnapshot() answers as the device would, by handing the picture that a
// test or a run gave it to the view's listeners as the snapshot just taken. With no picture given,
// no device answers. A second shadow, of CameraView's engine, opens this device where the engine would
// look for a camera (there is none here, so it would report a CameraException), and closes it again.
package com.otaliastudios.cameraview

import android.graphics.BitmapFactory
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.engine.CameraEngine
import com.otaliastudios.cameraview.size.Size
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.internal.DoNotInstrument
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.util.ReflectionHelpers

@Implements(value = CameraView::class, isInAndroidSdk = false)
@DoNotInstrument
class CameraDevice : ShadowViewGroup() {
    @field:RealObject
    private lateinit var cameraView: CameraView

    @Implementation
    fun takePictureSnapshot() {
        val data = picture ?: return
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
        cameraView.mCameraCallbacks.dispatchOnPictureTaken(PictureResult.Stub().apply {
            this.data = data
            isSnapshot = true
            format = PictureFormat.JPEG
            facing = cameraView.facing
            size = Size(bounds.outWidth, bounds.outHeight)
        })
    }

    companion object {
        /** The JPEG that the device sees: every snapshot from now on answers with it. */
        var picture: ByteArray? = null
    }
}

/**
 * The engine's start and stop, whoever calls them: CameraView.open() and close(), and the lifecycle
 * owner's observer, which under Robolectric calls open()'s instrumented body as well as open() itself,
 * so that a shadow of open() alone would miss it. The device opens once until it is closed, and says
 * so to the view's listeners as a real one does.
 */
@Implements(value = CameraEngine::class, isInAndroidSdk = false)
@DoNotInstrument
class CameraEngineDevice {
    @field:RealObject
    private lateinit var engine: CameraEngine
    private var opened = false

    private val callback get() = ReflectionHelpers.callInstanceMethod<CameraEngine.Callback>(engine, "getCallback")

    @Implementation
    fun start(): Task<Void> {
        if (!opened) {
            opened = true
            // The options here are fixed at every facing, OFF and TORCH flash, and JPEG only,
            // whereas a real engine reports what the device's camera supports.
            callback.dispatchOnCameraOpened(object : CameraOptions() {
                init {
                    supportedFacing.addAll(Facing.values())
                    supportedFlash.addAll(listOf(Flash.OFF, Flash.TORCH))
                    supportedPictureFormats.add(PictureFormat.JPEG)
                }
            })
        }
        return Tasks.forResult(null)
    }

    @Implementation
    fun stop(@Suppress("UNUSED_PARAMETER") swallowExceptions: Boolean): Task<Void> {
        if (opened) {
            opened = false
            callback.dispatchOnCameraClosed()
        }
        return Tasks.forResult(null)
    }
}
