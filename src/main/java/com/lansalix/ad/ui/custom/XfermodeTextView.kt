/*
 * Each LineInfo pairs a line's rectangle with its character count. startAnim steps currentLine
 * from 0 to the number of recorded lines and invalidates on each step. onDraw paints the highlight
 * over the first currentLine rectangles with SRC_ATOP inside an offscreen layer.
 */
package com.lansalix.ad.ui.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lansalix.ad.R
import com.lansalix.ad.replacelib.ofs.ContentAnimCallback

/**
 * The ad text. Once its lines are recorded (hasLayout), startAnim() recolours them line by line
 * (the first currentLine lines), then calls callback.onAnimEnd().
 */
class XfermodeTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    class LineInfo(val rect: Rect, val line: Int, val charCount: Int)

    val lineRects: MutableList<LineInfo> = mutableListOf()
    var hasLayout = false
    var callback: ContentAnimCallback? = null
    var currentLine = 0
    private val maskPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.xzvoice_highlight)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }

    fun startAnim() {
        currentLine = 0
        // The whole run takes 60 ms per character over all lines, so 30 characters give 1800 ms;
        // an empty list gives a zero-length run that ends at once.
        ValueAnimator.ofInt(0, lineRects.size).apply {
            // time per line follows its length
            duration = 60L * lineRects.sumOf { it.charCount }
            interpolator = LinearInterpolator()
            addUpdateListener {
                currentLine = it.animatedValue as Int
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The full count is set again at the end, so every line stays highlighted
                    // whether the run finished or was cancelled.
                    currentLine = lineRects.size
                    invalidate()
                    callback?.onAnimEnd()
                }
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Before lines are recorded, or before the first step, the text is drawn normally without
        // the extra layer.
        if (!hasLayout || currentLine <= 0) {
            super.onDraw(canvas)
            return
        }
        // The layer makes SRC_ATOP act only on the text just drawn, not on what lies under the
        // view, so only the glyphs change colour.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.onDraw(canvas)
        // The rectangles are placed relative to the text area, so the canvas is first moved past
        // the padding.
        canvas.translate(totalPaddingLeft.toFloat(), totalPaddingTop.toFloat())
        lineRects.take(currentLine).forEach { canvas.drawRect(it.rect, maskPaint) }
        canvas.restoreToCount(layer)
    }
}
