/*
 * Robolectric tests drive the ad reading screen through its launch, entrance and close, and check
 * the web and app-info screens it opens. SpeechTestSupport.start and stop bracket every test, and
 * advance moves time forward so timed steps such as the close delay and the slide-out can run.
 * Screens that the reading screen starts are taken from the application's record of started
 * intents and built by opened, which keeps their controllers so tearDown can close them. A small
 * EventBus subscriber records what the root view was animating when the web page is told to show.
 */
package com.lansalix.ad.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.webkit.WebView
import android.widget.TextView
import com.lansalix.ad.R
import com.lansalix.ad.SpeechTestSupport
import com.lansalix.ad.SpeechTestSupport.adBean
import com.lansalix.ad.SpeechTestSupport.advance
import com.lansalix.ad.SpeechTestSupport.answers
import com.lansalix.ad.SpeechTestSupport.call
import com.lansalix.ad.SpeechTestSupport.entered
import com.lansalix.ad.SpeechTestSupport.launch
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.replacelib.ofs.SpeechUtils
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import com.lansalix.ad.ui.activity.SpeechVoiceAppInfoActivity
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity
import kotlinx.android.synthetic.main.xzvoice_activity_speech_voice.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The reading screen's start and close, and the web and app-info screens. */
@RunWith(RobolectricTestRunner::class)
class SpeechScreensTest {
    /**
     * Controllers of the screens a test opened or built directly, kept so tearDown can take each
     * through pause, stop and destroy.
     */
    private val others = mutableListOf<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = SpeechTestSupport.start()

    @After fun tearDown() {
        // runCatching keeps one screen that fails to close from stopping the rest or
        // SpeechTestSupport.stop.
        others.forEach { runCatching { it.pause().stop().destroy() } }
        SpeechTestSupport.stop()
    }

    /** Opens the screen the last startActivity asked for. */
    private fun <T : android.app.Activity> opened(type: Class<T>): T {
        // Each call takes one started intent off Robolectric's record, so an intent is read only
        // once and null comes back when none is left.
        val intent = shadowOf(app).nextStartedActivity
        // component!! requires an explicit intent; the class name check fails the test if the
        // reading screen started some other screen.
        assertEquals(type.name, intent.component!!.className)
        // setup takes the screen through create, start, post-create, resume and visible before the
        // test reads its views.
        return Robolectric.buildActivity(type, intent).setup().also { others.add(it) }.get()
    }

    private fun <T : View> SpeechWebLocationActivity.view(id: Int) = findViewById<T>(id)

    @Test fun readingScreenShowsTheAdThenItsEntranceRunsAndConfigIsKept() {
        // The stored track id is expected back in the reading_page_view track event below.
        SpeechUtils.putValue("speech_track_id", "tr-7")
        // These bodies come back as the screen's pageConfig and retryInstallInfo once the entrance
        // has run, giving 5 and com.example.old.
        answers["/voice/page/config"] = """{"data":{"spotVoice":{"microphoneHoldTime":5}}}"""
        answers["/voice/ad/retry-install"] = """{"data":{"packageName":"com.example.old","adId":2}}"""
        val c = launch(adBean(""","adNameSuffix":"free tea","showClose":true,"delaySecondClose":2"""))
        val a = c.get()
        // The ad name Tea is shown in corner brackets and the content in double quotes, while the
        // subtitle is shown as given.
        assertEquals("【Tea】", a.tv_ad_name.text.toString())
        assertEquals("free tea", a.tv_ad_name_subtitle.text.toString())
        assertEquals("\"Read me aloud\"", a.detail_ad_content.text.toString())
        // The page-view event is already sent at launch, before the entrance; its data form field
        // holds a JSON object.
        val track = JSONObject(call("/voice/track").form["data"]!!)
        assertEquals("reading_page_view", track.getString("eventId"))
        assertEquals("tr-7", track.getString("trackId"))
        // Until the entrance runs, the banner, background, tag, reading block and close button are
        // hidden.
        for (v in listOf(a.detail_ad_banner, a.iv_bg, a.ad_tag, a.layout_read, a.icon_back))
            assertEquals(View.INVISIBLE, v.visibility)
        entered(c)
        assertEquals(5, a.pageConfig!!.data!!.spotVoice!!.microphoneHoldTime)
        assertEquals("com.example.old", a.retryInstallInfo!!.data.packageName)
        // After it they show and the banner ends fully opaque, while the close button shows but
        // stays disabled.
        for (v in listOf(a.detail_ad_banner, a.iv_bg, a.ad_tag, a.layout_read, a.cl_content))
            assertEquals(View.VISIBLE, v.visibility)
        assertEquals(1f, a.detail_ad_banner.alpha)
        // the entrance leaves the info block whole in the card's height, drawn over the banner it lies on
        val info = a.cl_ad_info
        // The info block's own rect, one pixel wide since only its vertical extent matters, is
        // mapped through the view's transform matrix, which holds any translation or scale the
        // animation left, then moved down by its layout top into content coordinates. For height
        // 200, a translation of -50 and top 120, the box runs from 70 to 270.
        val box = RectF(0f, 0f, 1f, info.height * 1f).apply { info.matrix.mapRect(this); offset(0f, info.top * 1f) }
        // It must lie inside content and reach below the banner's top, so it overlaps the banner.
        assertTrue(box.top >= 0 && box.bottom <= a.content.height && box.bottom > a.detail_ad_banner.top)
        // A higher child index draws later, so the info block is drawn over both the poster card
        // and the banner.
        assertTrue(listOf(a.cd_ad_poster, a.detail_ad_banner).all { a.content.indexOfChild(info) > a.content.indexOfChild(it) })
        // In this ad the poster card stays hidden and the banner is used instead.
        assertEquals(View.INVISIBLE, a.cd_ad_poster.visibility)
        assertEquals(View.VISIBLE, a.icon_back.visibility)
        assertFalse(a.icon_back.isEnabled)
        // delaySecondClose 2 keeps the close button disabled for two seconds; 2100 ms passes that
        // with 100 ms to spare.
        advance(2100)
        assertTrue(a.icon_back.isEnabled)
        assertEquals(a.getString(R.string.xzvoice_close), a.icon_back.text.toString())
    }

    @Test fun packetModeWithAnIntroductionPagesItsPostersInsteadOfTheBanner() {
        // the ad's audio can't be played: the entrance goes on
        val c = launch(adBean(""","audio":"gone.mp3","packetImgType":2,"packetImgList":["","",""],
            "advertVoiceIntroduce":{"hasAdvertVoiceIntroduce":true,"duration":"3","audio":"intro.mp3"}"""))
        val a = entered(c)
        // packetImgType 2 with three image entries, even empty ones, gives a pager of three pages
        // shown in place of the banner.
        assertEquals(3, a.vp_ad_poster.adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.cd_ad_poster.visibility)
        assertEquals(View.INVISIBLE, a.detail_ad_banner.visibility)
    }

    @Test fun closeWithSdkAppInfoOpensTheAppInfoOnceForQuickRepeatTaps() {
        val a = launch(adBean(""","advertAppInfo":{"hasAdvertAppInfo":true,"adAppInfoShowType":"sdk"}""")).get()
        a.icon_back.performClick()
        // A second tap right after the first must not start the app-info screen again.
        a.icon_back.performClick()
        // The app-info screen receives the ad bean as its Serializable data extra.
        val info = shadowOf(app).nextStartedActivity
        assertEquals(SpeechVoiceAppInfoActivity::class.java.name, info.component!!.className)
        assertEquals("Tea", (info.getSerializableExtra("data") as SingleAdDetailBean).data.adName)
        // No second start, and the reading screen stays open behind the app-info screen.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(a.isFinishing)
    }

    @Test fun closeSlidesOutAndTheWebPageUnderneathShowsAndClosesTheScreen() {
        val lone = launch(adBean()).get() // no web page to take over: the slide-out ends the screen
        lone.icon_back.performClick()
        // The close starts a 300 ms slide-out; the screen finishes only when it ends.
        assertFalse(lone.isFinishing)
        advance(300)
        assertTrue(lone.isFinishing)
        val a = launch(adBean()).get()
        // jumpToWeb opens the web screen underneath, whose root stays hidden until the reading
        // screen closes.
        a.jumpToWeb()
        val web = opened(SpeechWebLocationActivity::class.java)
        val root = web.view<View>(R.id.rootLayout)
        assertEquals(View.INVISIBLE, root.visibility)
        for (s in listOf(a, web)) // see-through, with no action bar
            // Both screens' themes set windowIsTranslucent, read with false as the default, and
            // neither has an action bar.
            assertTrue(s.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).getBoolean(0, false) && s.supportActionBar == null)
        // A full back press, down then up, does not close the reading screen.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(a.isFinishing)
        // The subscriber is registered only around the click, so it sees only the events the close
        // sends.
        val seen = ShowWebUiSeen(a)
        EventBus.getDefault().register(seen)
        a.icon_back.performClick()
        EventBus.getDefault().unregister(seen)
        // show_web_ui is sent while the root is still sliding out, not after the slide ends.
        assertTrue(seen.animation is TranslateAnimation)
        // By then the web screen's root is shown and the reading screen is finishing.
        assertEquals(View.VISIBLE, root.visibility)
        assertTrue(a.isFinishing)
    }

    /** What the screen's root was animating when "show_web_ui" went out. */
    class ShowWebUiSeen(private val a: SpeechVoiceActivity) {
        /**
         * Stays null if show_web_ui never arrives while the subscriber is registered.
         */
        var animation: Animation? = null

        @Subscribe fun onEvent(e: Speech_EventBusEntity) {
            // EventBus's default posting mode calls this on the posting thread during post, so the
            // animation read is the one running when the close sent the event.
            if (e.msg == "show_web_ui") animation = a.rootLayout.animation
        }
    }

    @Test fun webPageAndAppInfoShowWhatTheirOpenersGive() {
        val a = launch(adBean(""","mode":2""")).get()
        SpeechWebLocationActivity.launch(a, "http://localhost/page", "11", "", true, adBean())
        var web = opened(SpeechWebLocationActivity::class.java)
        // The web screen loads the URL it was launched with and titles itself with the ad name Tea
        // from the bean.
        assertEquals("http://localhost/page", shadowOf(web.view<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("Tea", web.view<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, web.view<View>(R.id.rootLayout).visibility)
        // jumpToWeb(true) opens a page whose URL starts with the front address and sdk=1, drawn on
        // a transparent background.
        a.jumpToWeb(true)
        web = opened(SpeechWebLocationActivity::class.java)
        val page = shadowOf(web.view<WebView>(R.id.web_view))
        assertTrue(page.lastLoadedUrl.startsWith("https://front.example?sdk=1"))
        assertEquals(Color.TRANSPARENT, page.backgroundColor)
        assertEquals(View.VISIBLE, web.view<View>(R.id.rootLayout).visibility)
        // The cast picks putExtra's Serializable overload, matching the getSerializableExtra read
        // on the app-info screen's side.
        val intent = Intent(app, SpeechVoiceAppInfoActivity::class.java)
            .putExtra("data", adBean() as java.io.Serializable)
        // Built directly rather than through opened, but kept in others so tearDown closes it too.
        val info = Robolectric.buildActivity(SpeechVoiceAppInfoActivity::class.java, intent).setup().also { others.add(it) }.get()
        assertEquals("Tea", info.findViewById<TextView>(R.id.tv_app_name).text.toString())
        // The package line contains com.example.game among other text, and the content shows
        // without the quotes the reading screen adds.
        assertTrue(info.findViewById<TextView>(R.id.tv_app_package).text.contains("com.example.game"))
        assertEquals("Read me aloud", info.findViewById<TextView>(R.id.tv_app_content).text.toString())
    }
}
