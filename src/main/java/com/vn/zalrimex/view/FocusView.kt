/*
 * Draws a mask over the camera preview with an oval face window cut out of it, and an outline
 * round that oval. onSizeChanged rebuilds both shapes from the view's size and onDraw paints them;
 * the two setters recolour and redraw.
 */
package com.vn.zalrimex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Covers the camera preview with the view colour, except an oval face window in the middle that is
 * ringed in the indicator colour.
 */
class FocusView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val coverPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // This is 4 dp in pixels, e.g. 12 px at density 3.
        strokeWidth = 4 * resources.displayMetrics.density
        color = Color.WHITE
    }

    fun setViewColor(color: Int) {
        coverPaint.color = color
        invalidate()
    }

    fun setIndicatorViewColor(color: Int) {
        indicatorPaint.color = color
        invalidate()
    }

    private val oval = RectF()
    /**
     * With EVEN_ODD, the area inside both the rectangle and the oval counts as outside, so the
     * oval stays unpainted.
     */
    private val cover = Path().apply { fillType = Path.FillType.EVEN_ODD }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The oval spans 70% of the width and 60% of the height, e.g. x 108–612 and y 240–1200 on
        // a 720×1600 view.
        oval.set(w * 0.15f, h * 0.15f, w * 0.85f, h * 0.75f)
        cover.reset()
        cover.addRect(0f, 0f, w.toFloat(), h.toFloat(), Path.Direction.CW)
        cover.addOval(oval, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(cover, coverPaint)
        canvas.drawOval(oval, indicatorPaint)
    }
}
