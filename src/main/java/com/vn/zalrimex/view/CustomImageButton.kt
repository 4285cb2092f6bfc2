/*
 * Dresses the capture button from two CustomSdk drawable ids, set once when the view is built; the
 * image is drawn over the background.
 */
package com.vn.zalrimex.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.vn.zalrimex.util.CustomSdk

/**
 * The capture button: imgButton in front of backgroundImageButton.
 */
class CustomImageButton(context: Context, attrs: AttributeSet? = null) : AppCompatImageButton(context, attrs) {
    init {
        setBackgroundResource(CustomSdk.backgroundImageButton)
        setImageResource(CustomSdk.imgButton)
    }
}
