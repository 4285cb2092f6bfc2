/*
 * Base for the Robolectric tests. Before each test it clears the state that outlives a test and
 * points every CustomSdk callback at calls. start opens EkycActivity from an intent as a host app
 * would, and waitFor runs the main looper until a condition holds. Background requests run on a
 * per-test pool that finishRequests drains, so no answer leaks into the next test. jpeg and
 * isPicture make solid-colour pictures and recognise them in the Base64 that the SDK sends.
 */
package com.vn.zalrimex

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.otaliastudios.cameraview.CameraDevice
import com.vn.zalrimex.stubs.EkycServer
import com.vn.zalrimex.util.Cache
import com.vn.zalrimex.util.CustomSdk
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** Starts EkycActivity as a host app does, against the stand-in server, and records the callbacks. */
@RunWith(RobolectricTestRunner::class)
abstract class EkycHost {
    /**
     * Holds the last value each callback received, keyed by its name; a repeat call overwrites it.
     */
    val calls = mutableMapOf<String, String>()
    lateinit var activity: EkycActivity
    lateinit var controller: ActivityController<EkycActivity>
    /**
     * JUnit makes a new instance for each test, so each test gets its own pool and finishRequests
     * ends only that test's work.
     */
    private val requests = Executors.newCachedThreadPool()

    @Before
    fun resetHost() {
        // Rx work on io() runs on that pool, which finishRequests can then wait for.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(requests) }
        // The server and Cache live for the whole process, so whatever an earlier test left behind
        // is cleared here.
        server.requests.clear()
        Cache.listAction = null
        CameraDevice.picture = null
        CustomSdk.apply {
            baseUrl = server.baseUrl; token = TOKEN; header_code = CODE; currentLanguage = "en"
            // Empty button texts let the activity fill in its defaults; an empty codeTransaction
            // lets tests wait for a fresh one.
            frontBtnText = ""; backBtnText = ""; submitBtnText = ""; codeTransaction = ""
            typeIdCard = "cccd"; idNumber = "001090000001"; frontImageBase64Str = ""
            errorCallback = record("errorCallback")
            successCallbackOrc = record("successCallbackOrc")
            successCallbackLiveness = record("successCallbackLiveness")
            successCallbackUpdateProfile = record("successCallbackUpdateProfile")
            frontImageStr = record("frontImageStr")
            backImageStr = record("backImageStr")
            typeCardIdStr = record("typeCardIdStr")
            orcDataModel = record("orcDataModel")
            livenessDataModel = record("livenessDataModel")
            listImageFromVideo = record("listImageFromVideo")
            updateProfileImg = record("updateProfileImg")
            code_transaction = record("code_transaction")
        }
    }

    /** Lets this test's requests finish here, so that no answer reaches the next test. */
    @After
    fun finishRequests() {
        // The pool takes no new tasks; running tasks get up to 10 s, and idle() then delivers the
        // answers they posted.
        requests.shutdown()
        requests.awaitTermination(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // Restores the default io() scheduler before the next test installs its own.
        RxJavaPlugins.reset()
    }

    private fun record(name: String): (String) -> Unit? = { calls[name] = it; Unit }

    /** [beforeResume] runs once the screen has been created, before CameraView asks for the camera on resume. */
    fun start(screenType: String?, grantCamera: Boolean = true, beforeResume: () -> Unit = {}): EkycActivity {
        // The permission is granted up front so the screen finds the camera allowed; passing false
        // lets a test observe the permission request.
        if (grantCamera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(RuntimeEnvironment.getApplication(), EkycActivity::class.java)
        if (screenType != null) intent.putExtra("screenType", screenType)
        controller = Robolectric.buildActivity(EkycActivity::class.java, intent).create().start()
        activity = controller.get()
        beforeResume()
        controller.postCreate(null).resume().visible()
        return activity
    }

    val shown: Fragment get() = activity.supportFragmentManager.findFragmentById(R.id.container_ekyc_sdk)!!

    fun view(id: Int): View = shown.requireView().findViewById(id)

    /** Runs the main looper until [done] holds; Rx results and decoded pictures arrive through it. */
    fun waitFor(done: () -> Boolean) {
        // There is a 10-second limit; because done() is checked before the deadline, a condition
        // met on the last round still passes.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Gives the camera [picture], taps capture and waits for the screen to show it in [slot]. */
    fun capture(picture: ByteArray, slot: Int) {
        CameraDevice.picture = picture
        view(R.id.capturePicture).performClick()
        waitFor { view(slot).visibility == View.VISIBLE }
    }

    fun last(path: String) = server.requests.last { it.path == path }

    companion object {
        const val TOKEN = "test-token"
        const val CODE = "test-code"
        /**
         * The server is started on first use and never stopped, so every test in the process
         * shares one server and its request list.
         */
        val server: EkycServer by lazy { EkycServer(TOKEN, CODE).start() }

        fun jpeg(width: Int, height: Int, rgb: Int): ByteArray {
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb)
            return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
        }

        /** Whether the Base64 text holds a picture of that size and, near its middle, that colour. */
        fun isPicture(base64: String?, width: Int, height: Int, rgb: Int): Boolean {
            val image = EkycServer.decode(base64) ?: return false
            val pixel = image.getRGB(width / 2, height / 2)
            return image.width == width && image.height == height &&
                (0..16 step 8).all { Math.abs((pixel shr it and 255) - (rgb shr it and 255)) < 8 }
        }
    }
}
