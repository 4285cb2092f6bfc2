/*
 * Styles the main button's label from host-set CustomSdk values once, when the view is
 * constructed, so those values must be set before inflation.
 */
package com.vn.zalrimex.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.vn.zalrimex.util.CustomSdk

/**
 * Text of the main (submit) button, styled from the CustomSdk buttonMainText fields.
 */
class ButtonMainTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        // parseColor throws IllegalArgumentException for a colour string it does not recognise,
        // and inflation then fails.
        setTextColor(Color.parseColor(CustomSdk.buttonMainTextColor))
        textSize = CustomSdk.buttonMainTextTextSize
        typeface = CustomSdk.buttonMainTextTypeFace
    }
}
