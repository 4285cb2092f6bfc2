/*
 * Tests the two-sided card screen opened by screenType 1: capturing front and back in either
 * order, deleting a side, the flash and facing buttons, the OCR request and the callbacks it sets
 * off, a refused empty document type, and the camera permission flow. Each capture feeds
 * CameraDevice a solid-colour JPEG, so the pictures sent can be matched back by size and colour.
 */
package com.vn.zalrimex

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.vn.zalrimex.fragment.image.PickImageFragment
import com.vn.zalrimex.util.CustomSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

class PickImageFragmentTest : EkycHost() {
    /**
     * These distinct solid colours still tell the front picture from the back one after JPEG
     * encoding.
     */
    private val red = 0xD03020
    private val blue = 0x2040C0

    @Test
    fun capturesBothSidesAndReadsTheCard() {
        start("1")
        assertTrue(shown is PickImageFragment)
        waitFor { CustomSdk.codeTransaction.isNotEmpty() }
        capture(jpeg(200, 120, red), R.id.imgfront)
        // With only the front filled, submit stays hidden; it appears once both sides hold a
        // picture, and the capture button then hides.
        assertEquals(View.GONE, view(R.id.btnSelfie).visibility)
        capture(jpeg(160, 100, blue), R.id.imgback)
        assertEquals(View.VISIBLE, view(R.id.btnSelfie).visibility)
        assertEquals(View.GONE, view(R.id.capturePicture).visibility)

        view(R.id.btnSelfie).performClick()
        waitFor { "orcDataModel" in calls }
        val body = last("doc-noi-dung-ocr").body!!
        // The sides differ in size and colour, so these checks also prove that front and back were
        // not swapped.
        assertTrue(isPicture(body["anhMatTruoc"].asString, 200, 120, red))
        assertTrue(isPicture(body["anhMatSau"].asString, 160, 100, blue))
        assertEquals("cccd", body["maGiayTo"].asString)
        assertEquals("OK", calls["successCallbackOrc"])
        assertEquals(body["anhMatTruoc"].asString, calls["frontImageStr"])
        assertEquals(body["anhMatSau"].asString, calls["backImageStr"])
        assertEquals("cccd", calls["typeCardIdStr"])
        // orcDataModel receives the OCR result as JSON text, which here echoes the document type
        // as loaiCmt.
        assertTrue(calls["orcDataModel"]!!.contains("\"loaiCmt\":\"cccd\""))
    }

    @Test
    fun theChosenSlotTakesTheCaptureAndDeleteFreesIt() {
        start("1")
        // Choosing back first sends the next capture to the back slot and leaves the front empty.
        view(R.id.btnback).performClick()
        capture(jpeg(80, 50, blue), R.id.imgback)
        assertEquals(View.GONE, view(R.id.imgfront).visibility)
        view(R.id.btnfront).performClick()
        capture(jpeg(80, 50, red), R.id.imgfront)
        assertEquals(View.VISIBLE, view(R.id.btnSelfie).visibility)

        // imgDelete clears the front: its picture hides, its button and the capture button come
        // back, and submit hides again; imgDelete1 does the same for the back.
        view(R.id.imgDelete).performClick()
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.btnSelfie, R.id.imgfront, R.id.btnfront, R.id.capturePicture).map { view(it).visibility })
        capture(jpeg(80, 50, red), R.id.imgfront)
        view(R.id.imgDelete1).performClick()
        assertEquals(View.GONE, view(R.id.btnSelfie).visibility)
        capture(jpeg(80, 50, blue), R.id.imgback)
        assertEquals(View.VISIBLE, view(R.id.btnSelfie).visibility)
    }

    @Test
    fun flashAndRotateSwitchTheCamera() {
        start("1")
        val camera = view(R.id.cameraView) as CameraView
        view(R.id.btnFlash).performClick()
        assertEquals(Flash.TORCH, camera.flash)
        view(R.id.btnFlash).performClick()
        assertEquals(Flash.OFF, camera.flash)
        val facing = camera.facing
        view(R.id.btnRotate).performClick()
        assertNotEquals(facing, camera.facing)
    }

    @Test
    fun anUnknownDocumentTypeIsRefused() {
        CustomSdk.typeIdCard = ""
        start("1")
        waitFor { CustomSdk.codeTransaction.isNotEmpty() }
        capture(jpeg(80, 50, red), R.id.imgfront)
        capture(jpeg(80, 50, blue), R.id.imgback)
        view(R.id.btnSelfie).performClick()
        // The empty type reaches the server, whose refusal names the empty maGiayTo, and no OCR
        // result is given to the host.
        waitFor { calls["errorCallback"] == "Unknown maGiayTo: " }
        assertTrue("orcDataModel" !in calls)
    }

    @Test
    fun aGrantBindsTheCamera() {
        lateinit var asked: ShadowActivity.PermissionsRequest
        // The request is read before resume, because the screen has already asked for the camera
        // by then.
        start("1", grantCamera = false) { asked = shadowOf(activity).lastRequestedPermission }
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        val lifecycle = shown.viewLifecycleOwner.lifecycle as LifecycleRegistry
        // Binding the camera adds an observer to the view's lifecycle, so a grant shows up as one
        // more observer.
        val observers = lifecycle.observerCount
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(observers + 1, lifecycle.observerCount)
    }

    @Test
    fun aDenialKeepsCaptureAskingThenShowsTheAlert() {
        lateinit var first: ShadowActivity.PermissionsRequest
        start("1", grantCamera = false) { first = shadowOf(activity).lastRequestedPermission }
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, denied)
        // After a denial, tapping capture asks for the permission again instead of taking a
        // picture.
        view(R.id.capturePicture).performClick()
        val again = shadowOf(activity).lastRequestedPermission
        assertNotSame(first, again)
        assertEquals(listOf(Manifest.permission.CAMERA), again.requestedPermissions.toList())
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, denied)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        // The second denial shows the alert, with the camera permission's name placed in the
        // alert_re_permisson text.
        assertEquals(activity.getString(R.string.alert_re_permisson, activity.getString(R.string.CAMERA)), message)
    }
}
