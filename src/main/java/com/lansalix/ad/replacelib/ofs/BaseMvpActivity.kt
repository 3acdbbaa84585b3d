/*
 * A small MVP base: onCreate builds the presenter and attaches the screen's view to it, and
 * onDestroy detaches that view so the presenter no longer refers to the destroyed activity.
 */
package com.lansalix.ad.replacelib.ofs

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lansalix.ad.bean.response.MatchContentResultBean

/** Sets the content view from getLayoutId() and attaches getView() to the presenter createPresenter() makes. */
abstract class BaseMvpActivity<V, P : SpeechVoicePresenter<V>> : AppCompatActivity() {
    protected var presenter: P? = null

    abstract fun createPresenter(): P

    abstract fun getLayoutId(): Int

    abstract fun getView(): V

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        presenter = createPresenter().also { it.attachView(getView()) }
    }

    override fun onDestroy() {
        // The presenter is null here only if onCreate never reached the assignment.
        presenter?.detachView()
        super.onDestroy()
    }
}

open class SpeechVoicePresenter<V> {
    /**
     * Nullable because detachView clears it, so a presenter must check it before reporting to the
     * screen.
     */
    var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }
}

interface ISpeechVoiceView

/** What the recognition reports to the reading screen. */
interface VoiceRecognizeListener {
    fun onMatchResult(bean: MatchContentResultBean?)
    fun onVoiceStart()
    fun onReadingStart()
    fun onVoiceFailed(errorCode: Int)
    fun onVoiceError(errorCode: Int)
}
