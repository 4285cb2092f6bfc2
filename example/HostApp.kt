// The start: a host app's part and no more. It starts the stand-in eKYC server, points CustomSdk at
// it, prints every callback, starts EkycActivity with the screenType given on the command line
// (-DscreenType=...) and prints the screen shown. Robolectric is the host, so it runs as:
//   mvn -B test -Dtest=HostApp -DscreenType=2
package com.vn.zalrimex.example

import android.content.Intent
import android.os.Looper
import com.vn.zalrimex.EkycActivity
import com.vn.zalrimex.R
import com.vn.zalrimex.stubs.EkycServer
import com.vn.zalrimex.util.CustomSdk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostApp {
    private fun print(name: String): (String) -> Unit? = { println("$name: $it") }

    @Test
    fun start() {
        val server = EkycServer("host-token", "host-code").start()
        CustomSdk.baseUrl = server.baseUrl
        CustomSdk.token = "host-token"
        CustomSdk.header_code = "host-code"
        CustomSdk.errorCallback = print("errorCallback")
        CustomSdk.successCallbackOrc = print("successCallbackOrc")
        CustomSdk.successCallbackLiveness = print("successCallbackLiveness")
        CustomSdk.successCallbackUpdateProfile = print("successCallbackUpdateProfile")
        CustomSdk.frontImageStr = print("frontImageStr")
        CustomSdk.backImageStr = print("backImageStr")
        CustomSdk.typeCardIdStr = print("typeCardIdStr")
        CustomSdk.orcDataModel = print("orcDataModel")
        CustomSdk.livenessDataModel = print("livenessDataModel")
        CustomSdk.listImageFromVideo = print("listImageFromVideo")
        CustomSdk.updateProfileImg = print("updateProfileImg")
        CustomSdk.code_transaction = print("code_transaction")

        val intent = Intent(RuntimeEnvironment.getApplication(), EkycActivity::class.java)
        System.getProperty("screenType")?.let { intent.putExtra("screenType", it) }
        val activity = Robolectric.buildActivity(EkycActivity::class.java, intent).setup().get()
        // The SDK's answers arrive through the main looper: let it run for two seconds.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val shown = activity.supportFragmentManager.findFragmentById(R.id.container_ekyc_sdk)
        println("Fragment shown: ${shown?.javaClass?.simpleName}")
        server.stop()
    }
}
