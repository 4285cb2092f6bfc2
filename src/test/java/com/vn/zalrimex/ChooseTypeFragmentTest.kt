/*
 * Checks that the choose-type screen labels its four buttons and that the document type tapped is
 * the maGiayTo sent with the card. readCard drives one pass from tap to OCR request, and the test
 * runs it twice with a back press between.
 */
package com.vn.zalrimex

import android.widget.Button
import com.vn.zalrimex.fragment.image.PickImageFragment
import com.vn.zalrimex.fragment.type.ChooseTypeFragment
import com.vn.zalrimex.util.Cache
import com.vn.zalrimex.util.CustomSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChooseTypeFragmentTest : EkycHost() {

    /** Opens the document type behind [button], captures both sides and submits; returns the maGiayTo sent. */
    private fun readCard(button: Int): String {
        view(button).performClick()
        waitFor { shown is PickImageFragment }
        for (slot in listOf(R.id.imgfront, R.id.imgback)) capture(jpeg(80, 50, 0x808080), slot)
        // Cleared just before submitting, so the wait below sees only this pass's OCR request and
        // not one from an earlier pass.
        server.requests.clear()
        view(R.id.btnSelfie).performClick()
        waitFor { server.requests.any { it.path == "doc-noi-dung-ocr" } }
        return last("doc-noi-dung-ocr").body!!["maGiayTo"].asString
    }

    @Test
    fun theChosenDocumentTypeIsSentWithTheCard() {
        // Cleared so that the code sent can come only from the button tapped, not from the cccd
        // that EkycHost sets.
        CustomSdk.typeIdCard = ""
        start("0")
        val labels = listOf(R.id.btn_old_form, R.id.btn_old_form_12digits, R.id.btn_new_form, R.id.btn_passport)
            .map { (view(it) as Button).text.toString() }
        assertEquals(listOf("Old ID card (9 digits)", "Old ID card (12 digits)", "Chip ID card", "Passport"), labels)
        waitFor { Cache.listAction != null && CustomSdk.codeTransaction.isNotEmpty() }

        assertEquals("hc", readCard(R.id.btn_passport))
        activity.onBackPressed()
        waitFor { shown is ChooseTypeFragment }
        assertEquals("cccd", readCard(R.id.btn_old_form_12digits))
    }
}
