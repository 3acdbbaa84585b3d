package com.lansalix.ad.replacelib.ofs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import com.lansalix.ad.ui.custom.HelpReadTextView

/** The reading screen's animators: the red-packet entrance (built by the screen) and the guides. */
class AnimHelper {
    /** Set by the screen: true once the guides are hidden. */
    var stopped = false
    var animatorSet: AnimatorSet? = null
    var bgAlphaAnimator: ObjectAnimator? = null
    var contentAlphaAnimator: ObjectAnimator? = null
    var translateAnimator: ObjectAnimator? = null
    private val guideViews = mutableListOf<View>()

    /** Cancels the entrance animators; they are kept for reuse. */
    fun cancel() {
        listOf(translateAnimator, bgAlphaAnimator, contentAlphaAnimator, animatorSet).forEach { it?.cancel() }
    }

    /** The microphone guide: the microphone pulses (and the long-press hint blinks) until stop(). */
    fun showGuide(isPacketMode: Boolean, guideView: View, microphoneView: View, longClickView: View?) {
        guideView.visibility = View.VISIBLE
        pulse(microphoneView, ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f))
        longClickView?.let {
            it.visibility = View.VISIBLE
            pulse(it, AlphaAnimation(1f, 0.3f))
        }
    }

    private fun pulse(view: View, animation: Animation) {
        animation.duration = 400L
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        guideViews.add(view)
        view.startAnimation(animation)
    }

    /** Ends the guide animations. */
    fun stop() {
        guideViews.forEach { it.clearAnimation() }
        guideViews.clear()
    }

    companion object {
        /** Scales a view in from nothing. */
        fun playEnterAnim(view: View) {
            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f),
                    ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)
                )
                duration = 300L
                start()
            }
        }
    }
}

interface RedPacketAnimListener {
    /** The voice introduction starts. */
    fun onPlayStart()

    /** The entrance is over: close countdown, page config, retry install. */
    fun onClose()

    fun onShowTag()

    /** The info block is in place: the ad audio starts. */
    fun onAudioReady()
}

/**
 * The red-packet entrance's views: the info block bounces while the ad audio plays, background and
 * poster (packet mode) or banner fade in, then showRest() shows the rest.
 */
class RedPacketAnimator(
    val isPacketMode: Boolean,
    val hasVoiceIntroduce: Boolean,
    val animHelper: AnimHelper,
    val infoView: View,
    val bgView: View,
    val bannerView: View,
    val posterView: View,
    val contentView: View,
    val recordButton: View,
    val readLayout: View,
    val tipView: View,
    val posterMask: View,
    val listener: RedPacketAnimListener
) {
    fun showRest() {
        listOf(contentView, recordButton, readLayout, tipView).forEach { it.visibility = View.VISIBLE }
        if (isPacketMode) posterMask.visibility = View.VISIBLE
        listener.onShowTag()
        listener.onClose()
        if (hasVoiceIntroduce) listener.onPlayStart()
    }
}

/** End of the background/poster fade: the rest of the page shows (not when the fade was cancelled). */
class RedPacketEndAnimListener(private val redPacket: RedPacketAnimator) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!cancelled) redPacket.showRest()
    }
}

class HideViewAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        view.scaleX = 1f
        view.scaleY = 1f
    }
}

/** One character's highlight grows: redraw. */
class TextAnimUpdateListener(private val view: HelpReadTextView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.invalidate()
    }
}

/** One character is done: on to the next, until the slogan is read. A replaced animator stops here. */
class TextAnimEndListener(private val view: HelpReadTextView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (view.animator !== animation) return
        view.lastIndex = view.currentIndex
        view.currentIndex += 1
        if (view.helpReading && view.currentIndex < view.messageText.length) animation.start() else view.helpReading = false
        view.invalidate()
    }
}

/**
 * The content's lines are revealed: on to the web page. While the voice introduction plays it opens
 * hidden, for the close to show it; else it opens shown and this screen ends (when paused, on resume).
 */
class ContentAnimCallback(private val activity: SpeechVoiceActivity) {
    fun onAnimEnd() {
        if (activity.introducePlaying) return activity.jumpToWeb()
        activity.jumpToWeb(true)
        if (!activity.needFinish) activity.finish()
    }
}
