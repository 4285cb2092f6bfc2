/*
 * Checks EkycActivity as a host starts it: the transaction code it fetches and the headers it
 * sends, the screen each screenType opens, the default button texts in the chosen language, how a
 * refused token reaches errorCallback, and that a recreated activity stays on its step.
 */
package com.vn.zalrimex

import com.vn.zalrimex.fragment.image.PickImageFragment
import com.vn.zalrimex.fragment.selfie.SelfieFragment
import com.vn.zalrimex.fragment.type.ChooseTypeFragment
import com.vn.zalrimex.fragment.updateProfile.UpdateProfileFragment
import com.vn.zalrimex.util.CustomSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EkycActivityTest : EkycHost() {
    @Test
    fun fetchesTheTransactionCodeAndSendsTheSdkHeaders() {
        start("2")
        waitFor { "code_transaction" in calls }
        val code = CustomSdk.codeTransaction
        assertEquals(code, calls["code_transaction"])
        // The server records every code it issues, so this proves the code came from it.
        assertTrue(code in server.issuedCodes)

        start("1")
        // There is one ma-giao-dich request per start; the second carries the code stored by the
        // first in its code_transaction header.
        waitFor { server.requests.count { it.path == "ma-giao-dich" } == 2 }
        val headers = last("ma-giao-dich").headers
        assertEquals(listOf(TOKEN, CODE, code, "en"), listOf("token", "code", "code_transaction", "accept-language").map { headers[it] })
    }

    @Test
    fun showsTheScreenThatScreenTypeNames() {
        // A null, "1" or unknown "x" screenType all open the picture screen.
        val screens = mapOf("1" to PickImageFragment::class, null to PickImageFragment::class, "x" to PickImageFragment::class,
            "2" to SelfieFragment::class, "3" to UpdateProfileFragment::class, "0" to ChooseTypeFragment::class)
        screens.forEach { (screenType, fragment) ->
            start(screenType)
            assertEquals("screenType $screenType", fragment, shown::class)
        }
    }

    @Test
    fun fillsOnlyEmptyButtonTextsInTheChosenLanguage() {
        start("1")
        assertEquals(listOf("Front", "Back", "Submit"), listOf(CustomSdk.frontBtnText, CustomSdk.backBtnText, CustomSdk.submitBtnText))

        CustomSdk.frontBtnText = ""
        CustomSdk.backBtnText = ""
        // A text already set survives, so only the two empty ones are filled, here in Vietnamese.
        CustomSdk.submitBtnText = "Gửi ảnh"
        CustomSdk.currentLanguage = "vi"
        start("1")
        assertEquals(listOf("Mặt trước", "Mặt sau", "Gửi ảnh"), listOf(CustomSdk.frontBtnText, CustomSdk.backBtnText, CustomSdk.submitBtnText))
    }

    @Test
    fun aWrongTokenBringsTheServerMessageToErrorCallback() {
        CustomSdk.token = "wrong"
        start("0")
        waitFor { calls["errorCallback"] == "Invalid token or code" }
        // The refusal leaves no transaction code stored.
        assertEquals("", CustomSdk.codeTransaction)
    }

    @Test
    fun aRecreatedActivityKeepsTheStepItWasOn() {
        start("0")
        view(R.id.btn_passport).performClick()
        waitFor { shown is PickImageFragment }
        controller.recreate()
        activity = controller.get()
        assertEquals(PickImageFragment::class, shown::class)
        // The fragment's arguments survive recreation, so the passport choice hc is still there.
        assertEquals("hc", shown.requireArguments().getString("maGiayTo"))
    }
}
