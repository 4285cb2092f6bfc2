/*
 * Clips an image view's content to a rounded rectangle with an 8 dp radius, drawn from its
 * outline.
 */
package com.vn.zalrimex.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose content is clipped to rounded corners.
 */
class RoundedBackgroundImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    init {
        val radius = 8 * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The bounds are taken from the view each time the outline is built, so the
                // rounding follows its size.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // Without clipToOutline, the outline shapes only the shadow and the content keeps square
        // corners.
        clipToOutline = true
    }
}
