package com.vn.zalrimex

import android.view.View
import android.widget.ImageView
import com.otaliastudios.cameraview.CameraDevice
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.vn.zalrimex.fragment.image.PickImageFragment
import com.vn.zalrimex.util.CustomSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PickImageFragmentTest : EkycHost() {
    private val red = 0xD03020
    private val blue = 0x2040C0
    private fun view(id: Int) = shown.requireView().findViewById<View>(id)
    private fun capture(picture: ByteArray, slot: Int) {
        CameraDevice.picture = picture
        view(R.id.capturePicture).performClick()
        waitFor { view(slot).visibility == View.VISIBLE }
    }

    @Test
    fun capturesBothSidesAndReadsTheCard() {
        start("1")
        assertTrue(shown is PickImageFragment)
        waitFor { CustomSdk.codeTransaction.isNotEmpty() }
        capture(jpeg(200, 120, red), R.id.imgfront)
        assertEquals(View.GONE, view(R.id.btnSelfie).visibility)
        capture(jpeg(160, 100, blue), R.id.imgback)
        assertEquals(View.VISIBLE, view(R.id.btnSelfie).visibility)
        assertEquals(View.GONE, view(R.id.capturePicture).visibility)

        view(R.id.btnSelfie).performClick()
        waitFor { "orcDataModel" in calls }
        val body = last("doc-noi-dung-ocr").body!!
        assertTrue(isPicture(body["anhMatTruoc"].asString, 200, 120, red))
        assertTrue(isPicture(body["anhMatSau"].asString, 160, 100, blue))
        assertEquals("cccd", body["maGiayTo"].asString)
        assertEquals("OK", calls["successCallbackOrc"])
        assertEquals(body["anhMatTruoc"].asString, calls["frontImageStr"])
        assertEquals(body["anhMatSau"].asString, calls["backImageStr"])
        assertEquals("", calls["typeCardIdStr"])
        assertTrue(calls["orcDataModel"]!!.contains("\"loaiCmt\":\"cccd\""))
    }
}
