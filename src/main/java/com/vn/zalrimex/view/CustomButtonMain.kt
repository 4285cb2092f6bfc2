/*
 * Gives the submit button container the host's background drawable once, at construction.
 */
package com.vn.zalrimex.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.vn.zalrimex.util.CustomSdk

/**
 * The main (submit) button, a container for its ButtonMainTextView.
 */
class CustomButtonMain(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    init {
        setBackgroundResource(CustomSdk.backgroundButtonMain)
    }
}
