/*
 * Shared fixture for the speech-voice module's Robolectric tests. start() resets state and runs a
 * MockWebServer that decodes each request's form body into posted and answers from answers by
 * path. It points the module at that server through lansalix.server.url and gives the three audio
 * sources fake durations. launch() keeps each controller so stop() can tear it down. call(),
 * await() and entered() poll the main looper until requests or page state appear.
 */
package com.lansalix.ad

import android.content.Intent
import com.google.gson.Gson
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import okhttp3.mockwebserver.*
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.*

class Posted(val path: String, val form: Map<String, String>, val auth: String?)

/** For the module's tests: start() before each, stop() after; answers[path] is the local server's body ({"code":0} if unset). */
object SpeechTestSupport {
    // Concurrent collections, because the dispatcher writes from the server's thread while tests
    // read from the main thread.
    val answers = ConcurrentHashMap<String, String>()
    val posted = CopyOnWriteArrayList<Posted>()
    private var server: MockWebServer? = null
    private val launched = mutableListOf<ActivityController<SpeechVoiceActivity>>()

    fun start() {
        answers.clear()
        posted.clear()
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // Each pair is split on '=' and URL-decoded; a key without '=' maps to an
                    // empty string.
                    val form = request.body.readUtf8().split("&").map { p -> p.split("=").map { URLDecoder.decode(it, "UTF-8") } }
                    posted.add(Posted(request.path!!, form.associate { it[0] to it.getOrElse(1) { "" } }, request.getHeader("Authorization")))
                    return MockResponse().setBody(answers[request.path] ?: """{"code":0}""")
                }
            }
            start()
        }
        System.setProperty("lansalix.server.url", server!!.url("/").toString())
        SpeechVoice.application = RuntimeEnvironment.getApplication()
        // MediaInfo takes the clip duration and the preparation delay in ms; the durations decide
        // when each clip completes under the looper clock.
        for ((src, ms) in listOf("ad.mp3" to 1000, "intro.mp3" to 3000, "begin.mp3" to 2000)) // prepared in 50 ms
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), ShadowMediaPlayer.MediaInfo(ms, 50))
    }

    fun stop() {
        // runCatching keeps one controller that cannot step through pause, stop and destroy from
        // blocking the rest and the server shutdown.
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        launched.clear()
        server?.shutdown()
        // The listener is static on SpeechVoice, so it is cleared here to keep one test's
        // callbacks out of the next.
        SpeechVoice.mVoiceResultListener = null
    }

    /** extra: more fields of "data", from a comma */
    fun adJson(extra: String = "") = """{"data":{"logId":"11","adId":"12","pageId":"13","titleId":"14","sloganId":"15",
        "adName":"Tea","adContent":"Read me aloud","audio":"ad.mp3","packageName":"com.example.game","text":{"verify":"verify",
        "failed":"failed","noVoice":"no voice","noShortVoice":"too short","voiceRepeat":"repeat"},"readText":{"verify":"help verify"}$extra}}"""

    fun adBean(extra: String = "") = Gson().fromJson(adJson(extra), SingleAdDetailBean::class.java)

    fun launch(bean: SingleAdDetailBean, model: Int = 0): ActivityController<SpeechVoiceActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), SpeechVoiceActivity::class.java)
        intent.putExtra("data", bean).putExtra("model", model)
        return Robolectric.buildActivity(SpeechVoiceActivity::class.java, intent).setup().also { launched.add(it) }
    }

    /** (animators move the clock on by themselves) */
    fun advance(ms: Long) = ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(ms))

    fun await(cond: () -> Boolean) {
        repeat(500) {
            ShadowLooper.shadowMainLooper().idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    fun call(path: String, n: Int = 1): Posted {
        await { posted.count { it.path == path } >= n }
        // n is 1-based, so call(path, 2) is the second request to that path in arrival order.
        return posted.filter { it.path == path }[n - 1]
    }

    /** Past the entrance: page config and retry install are in. */
    fun entered(c: ActivityController<SpeechVoiceActivity>): SpeechVoiceActivity {
        advance(1600)
        await { c.get().pageConfig != null && c.get().retryInstallInfo != null }
        return c.get()
    }
}
