/*
 * Tests the liveness screen opened by screenType 2. After capture, a countdown as long as the
 * server's action script runs, showing each action in turn and storing one frame per second;
 * submit then sends the frames together with the front image and the script. recordActions steps
 * that countdown one second at a time on the paused main looper. Other tests cover an empty ID
 * number, leaving mid-countdown, and capture with no script.
 */
package com.vn.zalrimex

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.otaliastudios.cameraview.CameraDevice
import com.vn.zalrimex.util.Cache
import com.vn.zalrimex.util.CustomSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Base64

class SelfieFragmentTest : EkycHost() {
    private val green = 0x30B050
    /**
     * Reads the fragment's private imageVideos list by reflection to count the frames stored so
     * far.
     */
    private fun frames() = shown.javaClass.getDeclaredField("imageVideos").apply { isAccessible = true }.get(shown) as List<*>

    /** Starts screen 2, taps capture and lets the countdown run out; returns the action shown each second. */
    private fun recordActions(): List<String> {
        // Any front image will do, since the test only checks that it is sent back unchanged.
        CustomSdk.frontImageBase64Str = Base64.getEncoder().encodeToString(jpeg(120, 160, 0xC0A080))
        start("2")
        waitFor { Cache.listAction != null }
        CameraDevice.picture = jpeg(90, 120, green)
        view(R.id.capturePicture).performClick()
        assertEquals(View.GONE, view(R.id.capturePicture).visibility)
        val shownEachSecond = mutableListOf<String>()
        for (second in 0 until Cache.listAction!!.hanhDong.thoiGianQuayVideo) {
            // Moving the looper's clock forward one second lets the countdown step; the first
            // frame comes without waiting.
            if (second > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // After second n the list holds n+1 frames, e.g. two after the first tick.
            waitFor { frames().size.toLong() == second + 1 }
            shownEachSecond.add((view(R.id.txtDoiHanhDong) as TextView).text.toString())
            assertEquals(View.GONE, view(R.id.submit).visibility)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, view(R.id.submit).visibility)
        return shownEachSecond
    }

    @Test
    fun recordsTheActionScriptAndSendsItsFrames() {
        val shownEachSecond = recordActions()
        val script = Cache.listAction!!.hanhDong
        // Repeats in a row are dropped, so an action shown for several seconds counts once and the
        // result follows the script's order.
        val inTurn = shownEachSecond.filterIndexed { i, name -> i == 0 || name != shownEachSecond[i - 1] }
        assertEquals(script.noiDungHanhDongs.map { it.tenHanhDong }, inTurn)

        view(R.id.submit).performClick()
        waitFor { "listImageFromVideo" in calls }
        val body = last("xac-thuc-khuon-mat").body!!
        assertEquals(CustomSdk.idNumber, body["soCmt"].asString)
        assertEquals(CustomSdk.frontImageBase64Str, body["anhMatTruoc"].asString)
        assertEquals(server.script, body["hanhDong"])
        val sent = JsonParser.parseString(calls["listImageFromVideo"]).asJsonArray
        assertEquals(body["anhVideo"], sent)
        val seconds = sent.map { it.asJsonObject["thoiGian"].asLong }
        assertEquals(script.thoiGianQuayVideo, seconds.size.toLong())
        // Frame times go up by one each and end no later than the recording length.
        assertTrue(seconds.zipWithNext().all { it.second == it.first + 1 } && seconds.last() <= script.thoiGianQuayVideo)
        assertTrue(sent.all { isPicture(it.asJsonObject["anh"].asString, 90, 120, green) })
        assertEquals("Checked 8 frames over 8 seconds", calls["livenessDataModel"])
        assertEquals("OK", calls["successCallbackLiveness"])
    }

    @Test
    fun anEmptyIdNumberIsRefused() {
        CustomSdk.idNumber = ""
        recordActions()
        view(R.id.submit).performClick()
        waitFor { calls["errorCallback"] == "soCmt is empty" }
        assertTrue("listImageFromVideo" !in calls)
    }

    @Test
    fun leavingDuringTheCountdownStopsIt() {
        start("2")
        waitFor { Cache.listAction != null }
        view(R.id.capturePicture).performClick()
        view(R.id.btnBackFrag1).performClick()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // Runs the looper 10 s ahead; the test passes if no countdown step left behind fails after
        // the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }

    @Test
    fun captureStaysWhileNoActionScriptIsThere() {
        CustomSdk.token = "wrong"
        start("2")
        waitFor { calls["errorCallback"] == "Invalid token or code" }
        view(R.id.capturePicture).performClick()
        assertEquals(View.VISIBLE, view(R.id.capturePicture).visibility)
    }
}
