/*
 * Setting messageText or currentIndex redraws the slogan with a highlight span, so raising
 * currentIndex step by step moves the highlight forward.
 */
package com.lansalix.ad.ui.custom

import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lansalix.ad.R

/**
 * The help-read slogan: messageText with its first currentIndex characters highlighted. The
 * animator runs 0..maxProgress once per character.
 */
class HelpReadTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    var messageText: String = ""
        set(value) {
            field = value
            showProgress()
        }
    var helpReading = false
    var currentIndex = 0
        set(value) {
            field = value
            showProgress()
        }
    var lastIndex = -1
    var animator: ValueAnimator? = null
    val maxProgress = 100f

    private fun showProgress() {
        val text = SpannableString(messageText)
        // The end is clamped to the text length, so an index past the end highlights the whole
        // text; for example, index 3 on a 10-character text colours characters 0 to 2.
        text.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.xzvoice_highlight)),
            0, currentIndex.coerceIn(0, messageText.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setText(text)
    }
}
