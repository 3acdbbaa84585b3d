/*
 * Each setter stores its value and invalidates, and onDraw paints the track ring and then the
 * highlighted arc with one stroke paint.
 */
package com.lansalix.ad.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.lansalix.ad.R

/**
 * A ring around the record button, filled clockwise from the top by progress / max.
 */
class CircularProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var max = 0
    private var progress = 0
    private val stroke = 4 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
    }
    private val oval = RectF()

    fun setMax(max: Int) {
        this.max = max
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The oval is inset by half the stroke, so the stroke, which is centred on the path, stays
        // inside the view.
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        paint.color = ContextCompat.getColor(context, R.color.xzvoice_ring_track)
        canvas.drawOval(oval, paint)
        // With max at 0, its starting value, only the track is drawn, and this also avoids
        // dividing by zero.
        if (max > 0) {
            paint.color = ContextCompat.getColor(context, R.color.xzvoice_highlight)
            // Progress is clamped first: 25 of 100 sweeps 90 degrees, and 150 of 100 draws the
            // full circle.
            canvas.drawArc(oval, -90f, 360f * progress.coerceIn(0, max) / max, false, paint)
        }
    }
}
