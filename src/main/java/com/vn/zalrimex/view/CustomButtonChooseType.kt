/*
 * Styles each document-type choice button from CustomSdk when it is constructed, so the host's
 * settings must be in place before the choose-type screen is inflated.
 */
package com.vn.zalrimex.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.vn.zalrimex.util.CustomSdk

/**
 * A document-type button: background backgroundButtonChooseType, text styled from the CustomSdk
 * buttonChooseText fields.
 */
class CustomButtonChooseType(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    init {
        setBackgroundResource(CustomSdk.backgroundButtonChooseType)
        // An unparsable colour string makes parseColor throw, and inflation fails.
        setTextColor(Color.parseColor(CustomSdk.buttonChooseTextColor))
        textSize = CustomSdk.buttonChooseTextTextSize
        typeface = CustomSdk.buttonChooseTextTypeFace
    }
}
