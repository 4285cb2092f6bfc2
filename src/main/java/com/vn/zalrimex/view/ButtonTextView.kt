/*
 * Styles the front and back button labels from CustomSdk once, at construction; later changes to
 * those fields reach only views created afterwards.
 */
package com.vn.zalrimex.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.vn.zalrimex.util.CustomSdk

/**
 * Text of the front/back buttons, styled from the CustomSdk buttonText fields.
 */
class ButtonTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        setTextColor(Color.parseColor(CustomSdk.buttonTextColor))
        textSize = CustomSdk.buttonTextTextSize
        typeface = CustomSdk.buttonTextTypeFace
    }
}
