/*
 * Turns camera bitmaps into the Base64 JPEG text that the SDK's requests and callbacks carry.
 */
package com.vn.zalrimex.util

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

object ImageBase64 {
    /**
     * The bitmap as a JPEG, in Base64 without line breaks; "" when there is no bitmap.
     */
    fun encodeTobase64(bitmap: Bitmap?): String {
        val out = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, out)
        // NO_WRAP leaves out the line breaks that Base64.DEFAULT would add every 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
