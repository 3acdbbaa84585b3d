package com.lansalix.ad.replacelib.ofs

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import kotlinx.android.synthetic.main.xzvoice_activity_speech_voice.*

/**
 * Prepares [url] on [player]. Audio that cannot be played counts as played to its end, reported after
 * the call returns, as a player reports its failures.
 */
private fun prepareAudio(
    player: MediaPlayer, url: String,
    onPrepared: MediaPlayer.OnPreparedListener, onCompletion: MediaPlayer.OnCompletionListener
) {
    try {
        player.reset()
        player.setDataSource(url)
        player.setOnPreparedListener(onPrepared)
        player.setOnCompletionListener(onCompletion)
        player.prepareAsync()
    } catch (e: Exception) {
        AppUtils.logError("play $url: ${e.message}")
        Handler(Looper.getMainLooper()).post { onCompletion.onCompletion(player) }
    }
}

/** Plays the reading screen's audio. */
class MediaHolder {
    fun play(player: MediaPlayer, url: String, onCompletion: MediaPlayer.OnCompletionListener) {
        prepareAudio(player, url, MediaPlayer.OnPreparedListener { it.start() }, onCompletion)
    }

    companion object {
        var instance: MediaHolder? = null
    }
}

/**
 * The voice introduction is over: pause and resume leave it be, the countdown goes and the close
 * countdown starts when showClose.
 */
class IntroduceCompletionListener(
    private val data: SingleAdDetailBean.Data,
    private val activity: SpeechVoiceActivity
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        activity.introducePlaying = false
        activity.tv_count_down.visibility = View.INVISIBLE
        if (data.showClose) activity.icon_back.startCountDown(data.delaySecondClose, false)
    }
}

/** The help-read steps the reading screen carries out. */
interface HelpReadStatusListener {
    fun onHelpReadMode()
    fun onAdDetail(adDetail: SingleAdDetailBean)
    fun onBeginAudio()
    fun onStartReading()
    fun onTextAnimation(durationMs: Long)
    fun onVerify()
}

/** Help-read state: 0 idle, 1 begin audio playing, 2 verifying. */
class HelpReadPresenter {
    var statusListener: HelpReadStatusListener? = null
    var adDetail: SingleAdDetailBean? = null
    var state = 0
}

class HelpReadAudioPlayer private constructor() {
    var mediaPlayer: MediaPlayer? = null

    fun play(url: String, callback: HelpReadVoiceCallback) {
        prepareAudio(mediaPlayer ?: MediaPlayer().also { mediaPlayer = it }, url, callback, callback)
    }

    companion object {
        private val instance by lazy { HelpReadAudioPlayer() }

        fun get() = instance
    }
}

/**
 * The begin audio: while it plays the slogan is highlighted over its duration and recognition (type 1)
 * runs; at its end the screen verifies.
 */
class HelpReadVoiceCallback(private val presenter: HelpReadPresenter) :
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
        val listener = presenter.statusListener ?: return
        listener.onHelpReadMode()
        listener.onTextAnimation(mp.duration.toLong())
        presenter.adDetail?.let { listener.onAdDetail(it) }
    }

    override fun onCompletion(mp: MediaPlayer) {
        presenter.state = 2
        presenter.statusListener?.onVerify()
    }
}
