package com.lansalix.ad.utils

import android.os.Handler
import android.os.Looper

/** Runs tickTask on the main thread every 100 ms between start() and stop(). */
class TimerTaskManager {
    var tickTask: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())
    private val loop = object : Runnable {
        override fun run() {
            tickTask?.run()
            handler.postDelayed(this, 100L)
        }
    }

    fun start() {
        handler.removeCallbacks(loop)
        handler.post(loop)
    }

    fun stop() {
        handler.removeCallbacks(loop)
    }
}
