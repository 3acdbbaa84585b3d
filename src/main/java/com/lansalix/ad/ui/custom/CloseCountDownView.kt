package com.lansalix.ad.ui.custom

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.lansalix.ad.R

/**
 * The close button: the close icon with its word, or during a countdown the seconds left.
 */
class CloseCountDownView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private var timer: CountDownTimer? = null

    fun setCloseIcon(resId: Int) {
        setBackgroundResource(resId)
        setText(R.string.xzvoice_close)
    }

    /** Shows the seconds left, then the close icon; a tap closes meanwhile only when [closeable]. */
    fun startCountDown(seconds: Int, closeable: Boolean) {
        timer?.cancel()
        visibility = View.VISIBLE
        isEnabled = closeable
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                text = ((millisUntilFinished + 999) / 1000).toString()
            }

            override fun onFinish() {
                isEnabled = true
                setText(R.string.xzvoice_close)
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
    }
}
