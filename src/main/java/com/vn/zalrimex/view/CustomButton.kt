/*
 * Switches the front/back slot button between two host-chosen background drawables.
 */
package com.vn.zalrimex.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.vn.zalrimex.util.CustomSdk

/**
 * The front/back slot button, a container for its ButtonTextView.
 */
class CustomButton(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    /**
     * false gives the selected look (backgroundButton), true the other one (backgroundDotButton).
     */
    fun setBackground(isDot: Boolean) {
        // Both fields hold drawable resource ids, and setBackgroundResource replaces whatever
        // background the layout gave.
        setBackgroundResource(if (isDot) CustomSdk.backgroundDotButton else CustomSdk.backgroundButton)
    }
}
