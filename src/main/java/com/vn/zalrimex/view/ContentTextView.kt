/*
 * Applies the host's content colour, size and typeface to body text once, when the view is built,
 * so CustomSdk must be set before inflation.
 */
package com.vn.zalrimex.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.vn.zalrimex.util.CustomSdk

/**
 * Content text, styled from the CustomSdk content fields.
 */
class ContentTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        setTextColor(Color.parseColor(CustomSdk.contentColor))
        textSize = CustomSdk.contentTextSize
        typeface = CustomSdk.contentTypeFace
    }
}
