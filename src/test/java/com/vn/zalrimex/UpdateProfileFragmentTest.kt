/*
 * Tests the profile-photo screen opened by screenType 3: one capture, then submit sends the photo
 * with the ID number to kbank/so-sanh-anh, or is refused when the number is empty.
 */
package com.vn.zalrimex

import android.view.View
import com.otaliastudios.cameraview.CameraDevice
import com.vn.zalrimex.util.CustomSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateProfileFragmentTest : EkycHost() {

    private fun captureAndSubmit() {
        start("3")
        CameraDevice.picture = jpeg(100, 140, 0x8040C0)
        view(R.id.capturePicture).performClick()
        assertEquals(View.GONE, view(R.id.capturePicture).visibility)
        // The wait needs both submit to show and the private imgStr to be filled, which is read by
        // reflection.
        val photo = shown.javaClass.getDeclaredField("imgStr").apply { isAccessible = true }
        waitFor { view(R.id.submit).visibility == View.VISIBLE && photo.get(shown) != "" }
        view(R.id.submit).performClick()
    }

    @Test
    fun sendsTheCapturedPhotoWithTheIdNumber() {
        captureAndSubmit()
        waitFor { "updateProfileImg" in calls }
        val body = last("kbank/so-sanh-anh").body!!
        assertTrue(isPicture(body["anhKhachHang"].asString, 100, 140, 0x8040C0))
        assertEquals(CustomSdk.idNumber, body["soCmt"].asString)
        assertEquals("OK", calls["successCallbackUpdateProfile"])
        // updateProfileImg receives the same Base64 text that was sent.
        assertEquals(body["anhKhachHang"].asString, calls["updateProfileImg"])
    }

    @Test
    fun anEmptyIdNumberIsRefused() {
        CustomSdk.idNumber = ""
        captureAndSubmit()
        waitFor { calls["errorCallback"] == "soCmt is empty" }
        assertTrue("successCallbackUpdateProfile" !in calls)
    }
}
