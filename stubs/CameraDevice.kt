// Stand-in for the camera device, which Robolectric does not have: a Robolectric shadow of
// CameraView whose takePictureSnapshot() answers as the device would, by handing the picture that a
// test or a run gave it to the view's listeners as the snapshot just taken. With no picture given,
// no device answers.
package com.otaliastudios.cameraview

import android.graphics.BitmapFactory
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.size.Size
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.internal.DoNotInstrument
import org.robolectric.shadows.ShadowViewGroup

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
