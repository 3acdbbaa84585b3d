/*
 * Robolectric tests of the speech-voice ad flow: entry through SpeechVoice.start, the introduction
 * timeline, install reports, the microphone permission, recognition, failure tips and help-read.
 * Each test sets server answers by path, launches SpeechVoiceActivity, and drives it with the
 * looper clock, shadowed recogniser results and direct calls. It then checks views, the listener's
 * recorded results and the posted form data.
 */
package com.lansalix.ad

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.*
import android.widget.TextView
import com.lansalix.ad.SpeechTestSupport as T
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.entrance.*
import com.lansalix.ad.replacelib.ofs.*
import com.lansalix.ad.ui.activity.*
import kotlinx.android.synthetic.main.xzvoice_activity_speech_voice.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SpeechVoiceLogicTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String>()
    /**
     * Each callback is recorded as a string, so a whole sequence can be compared with one list.
     */
    private val listener = object : VoiceResultListener {
        override fun voiceError(code: Int, msg: String) { results.add("error $code $msg") }
        override fun voiceSuccess(logId: String) { results.add("success $logId") }
        override fun closeMediaVoice() {}
    }

    @Before fun setUp() { T.start(); SpeechVoice.mVoiceResultListener = listener }

    @After fun tearDown() = T.stop()

    private val TextView.s get() = text.toString()

    private val recognizer get() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    private fun say(text: String) = recognizer.triggerOnResults(
        Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })

    /**
     * Action 0 is ACTION_DOWN; a down touch alone is what presses the record button.
     */
    private fun SpeechVoiceActivity.press() = detail_record_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 0f, 0f, 0))

    private fun data(path: String, n: Int = 1) = JSONObject(T.call(path, n).form["data"]!!)

    /**
     * Click events are those whose data contains reading_voice_click; only their privateParams
     * strings are compared.
     */
    private fun clicks() = T.posted.mapNotNull { it.form["data"] }.filter { "reading_voice_click" in it }
        .map { JSONObject(it).getString("privateParams") }

    @Test fun entryLogsInThenOpensTheAd() {
        T.answers["/voice/login"] = """{"data":{"token":"tk","trackId":"tr"}}"""
        T.answers["/voice/ad/detail"] = T.adJson()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SpeechVoice.start(host, 2, listener)
        // The progress dialog shows while login and ad detail load, and is dismissed both when the
        // ad screen starts and when the load fails.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        T.await { shadowOf(host).peekNextStartedActivity() != null }
        val opened = shadowOf(host).nextStartedActivity
        assertEquals("11", (opened.getSerializableExtra("data") as SingleAdDetailBean).data.logId)
        assertEquals(SpeechVoiceActivity::class.java.name, opened.component!!.className)
        assertEquals("tk" to "tr", AppUtils.getSp("speech_token", "") to AppUtils.getSp("speech_track_id", ""))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        T.answers["/voice/ad/detail"] = """{"code":500,"msg":"no ad"}"""
        SpeechVoice.start(host, 2, listener)
        // A non-zero code reaches the listener as error 1001 with the server's msg.
        T.await { results == listOf("error 1001 no ad") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test @Config(qualifiers = "de") // decimal comma: the timeline still matches
    fun introductionPausesWithTheScreen() {
        val c = T.launch(T.adBean(""","packetImgType":2,"packetImgList":["",""],"showClose":true,
            "advertVoiceIntroduce":{"hasAdvertVoiceIntroduce":true,"duration":"3","showTimeout":true,"delayText":"s",
            "audio":"intro.mp3","infoList":[{"timeLine":"0.5","text":"one","switchImg":true},{"timeLine":"2","text":"two","switchImg":true}]}"""))
        val a = T.entered(c)
        val t = a.tv_voice_introduce
        // The first text is due at timeline 0.5 s after the audio is prepared; stepping up to 1 s
        // waits for it without fixing the exact moment.
        repeat(10) { if (t.s.isEmpty()) T.advance(100) }
        assertEquals("one" to "2s", t.s to a.tv_count_down.s)
        // Paused time is not counted: after 3 s paused and 1 s resumed, the first entry is still
        // showing.
        c.pause()
        T.advance(3000)
        c.resume()
        T.advance(1000)
        assertEquals("one", t.s)
        // The back icon stays hidden while the introduction runs and appears once its 3 s are
        // over.
        assertEquals(View.INVISIBLE, a.icon_back.visibility)
        T.advance(1000)
        // Reaching the second entry, which has switchImg set, moves the poster pager from page 0
        // to page 1.
        assertEquals("two" to 1, t.s to a.vp_ad_poster.currentItem)
        T.advance(1500)
        assertEquals(View.VISIBLE, a.icon_back.visibility)
        c.pause().resume() // over: it does not play again
        T.advance(1000)
        assertEquals("two", t.s)
    }

    @Test fun installIsReported() {
        T.answers["/voice/ad/retry-install"] = """{"data":{"packageName":"old","logId":3}}"""
        T.entered(T.launch(T.adBean()))
        // An unknown package is ignored; the ad's package is reported with logId 11 and the
        // retry-install package with logId 3.
        for (pkg in listOf("none", "com.example.game", "old"))
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        val sent = (1..2).map { data("/voice/download/success", it).run { "${getString("packageName")} ${getInt("logId")}" } }
        // The set comparison allows the two reports to arrive in either order; the name is the
        // intent's full data string, scheme included.
        assertEquals(setOf("package:com.example.game 11", "package:old 3"), sent.toSet())
    }

    @Test fun pressAsksForTheMicOrRecognises() {
        val a = T.launch(T.adBean()).get()
        a.press()
        // Without RECORD_AUDIO the press only requests it, with request code 1, and no recogniser
        // is created.
        assertEquals(1, shadowOf(a).lastRequestedPermission.requestCode)
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        a.press()
        assertTrue(Date().time - a.startTime < 5000)
        assertNotNull(recognizer.lastRecognizerIntent)
    }

    @Test fun matchOpensTheWebPageOnResume() {
        SpeechUtils.putValue("speech_token", "tk")
        T.answers["/voice/match"] = """{"data":{"logId":"L9"}}"""
        // The read-success body is kept as it comes in overPageData and later passed to the web
        // page.
        T.answers["/voice/read/success"] = "over"
        val c = T.launch(T.adBean())
        val a = T.entered(c)
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        a.press()
        say("Read me aloud")
        // Pausing right after the result holds the web page back until resume.
        c.pause()
        assertEquals("Read me aloud", data("/voice/match").getString("text"))
        assertEquals("Bearer tk", T.call("/voice/read/success").auth)
        assertEquals("11", data("/voice/read/success").getString("logId"))
        T.await { a.overPageData == "over" && clicks().isNotEmpty() }
        assertEquals(listOf("success L9"), results)
        assertEquals(listOf("""{"issuccess":0}"""), clicks())
        assertEquals(View.VISIBLE, a.iv_read_success.visibility)
        T.advance(1000)
        assertEquals(1, a.detail_ad_content.currentLine)
        assertNull(shadowOf(a).nextStartedActivity)
        c.resume()
        val web = shadowOf(a).nextStartedActivity
        assertEquals(SpeechWebLocationActivity::class.java.name, web.component!!.className)
        assertEquals("over", web.getStringExtra("overPageData"))
        assertTrue(web.getBooleanExtra("showRootLayout", false) && a.isFinishing)
        c.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(a))
        // not paused: with no introduction playing it opens shown and the screen ends; while one plays, hidden
        for ((extra, shown) in listOf("" to true, ""","advertVoiceIntroduce":{"hasAdvertVoiceIntroduce":true,"duration":"3","audio":"intro.mp3"}""" to false)) {
            val b = T.entered(T.launch(T.adBean(extra)))
            b.press()
            say("Read me aloud")
            T.await { b.iv_read_success.visibility == View.VISIBLE }
            T.advance(1000)
            // The default passed to getBooleanExtra is the opposite of the expected value, so a
            // missing extra fails the check.
            assertEquals(shown to shown, shadowOf(b).nextStartedActivity.getBooleanExtra("showRootLayout", !shown) to b.isFinishing)
        }
    }

    @Test fun failureBlinksAndIsReportedOnce() {
        T.answers["/voice/match"] = """{"code":9001}"""
        val a = T.entered(T.launch(T.adBean()))
        val tip = a.detail_ad_tip
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        a.press()
        say("Tea")
        T.await { results.isNotEmpty() }
        assertEquals("failed" to 0xFFFFE556.toInt(), tip.s to tip.currentTextColor)
        assertNotNull(tip.animation)
        a.onVoiceFailed(8004)
        // Each failure reaches the listener as error 4001 with its code, whether it came from the
        // server (9001) or locally (8004).
        assertEquals(listOf("error 4001 9001", "error 4001 8004"), results)
        T.await { clicks().isNotEmpty() }
        // The pause gives any second click event time to arrive; only the first failure is posted,
        // with issuccess 1 and its errorCode.
        Thread.sleep(300)
        assertEquals(listOf("""{"issuccess":1,"errorCode":9001}"""), clicks())
    }

    @Test fun tipsAndGuides() {
        T.answers["/voice/page/config"] =
            """{"data":{"spotVoice":{"showNoVoiceTips":true,"noVoiceShowTime":1,"text":{"noVoiceTitle":"speak up"}}}}"""
        val a = T.entered(T.launch(T.adBean()))
        val guide = a.layout_bottom_text_guide
        fun fail(code: Int) = a.onVoiceFailed(code).let { a.detail_ad_tip.s }
        assertEquals("repeat", fail(8004))
        a.startTime = Date().time
        // A start time of now makes the attempt short, so 7001 shows the too-short text and leaves
        // the guide hidden.
        assertEquals("too short" to View.INVISIBLE, fail(7001) to guide.visibility)
        a.startTime = Date().time - 3500
        // Starting 3.5 s ago with showNoVoiceTips on, 3101 shows the no-voice text and the guide
        // with the configured title. With noVoiceShowTime 1, the guide is gone within the next 1.5
        // s.
        assertEquals("no voice" to View.VISIBLE, fail(3101) to guide.visibility)
        assertEquals("speak up", a.tv_bottom_top_guide.s)
        T.advance(1500)
        assertEquals(View.GONE, guide.visibility)
        assertEquals("verify" to -1, fail(6001) to a.detail_ad_tip.currentTextColor)
        // Network and proxy codes use fixed texts: 2100 goes to the tip and 2004 to a toast.
        assertEquals("未检测到网络，请检查并重新连接网络", fail(2100))
        fail(2004)
        assertEquals("请先关闭代理，再进行朗读", ShadowToast.getTextOfLatestToast())
    }

    @Test fun permissionResultIsPosted() {
        val a = T.launch(T.adBean()).get()
        // A denial posts status 0, shows the permission dialog and disables the record button
        // until the dialog is cancelled.
        a.onRequestPermissionsResult(1, arrayOf(RECORD_AUDIO), intArrayOf(-1))
        assertEquals(0, data("/voice/audio-permission").getInt("status"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AudioPermissionDialog && dialog.isShowing && !a.detail_record_btn.isEnabled)
        dialog.cancel()
        T.await { a.detail_record_btn.isEnabled }
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        a.onRequestPermissionsResult(1, arrayOf(RECORD_AUDIO), intArrayOf(0))
        assertEquals(1, data("/voice/audio-permission", 2).getInt("status"))
    }

    @Test fun helpReadWaitsForVolume() {
        val audio = app.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        // Model 1 selects help-read; at music volume 0 the tip shows the lowVolume text and the
        // flow waits.
        val c = T.launch(T.adBean(""","helpRead":{"sloganText":"Tea time","lowVolume":"louder","beginAudio":"begin.mp3"}"""), 1)
        val a = c.get()
        assertEquals("louder", a.detail_ad_tip.s)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        // The volume-change broadcast lets the flow go on once the music stream has been raised.
        app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION"))
        T.advance(10)
        val button = a.detail_record_btn
        assertTrue(button.helpReadImage.visibility == View.VISIBLE && !button.isEnabled)
        T.advance(100)
        // About 100 ms later the text animation is visible at index 8, the length of sloganText.
        assertEquals(View.VISIBLE to 8, a.detail_help_read_anim.visibility to a.detail_help_read_anim.currentIndex)
        assertEquals("help verify", a.detail_ad_tip.s)
        say("Tea time")
        assertEquals(1, data("/voice/match").getInt("type"))
        val old = a.detail_help_read_anim.animator!!
        var replayed = false
        old.addUpdateListener { replayed = true }
        // The new intent starts a second help-read with a new animator; the listener on the old
        // one proves the old animator no longer runs.
        c.newIntent(a.intent) // a second help-read: the old text animation stays still
        T.advance(100)
        assertTrue(a.detail_help_read_anim.animator !== old && !replayed)
    }
}
