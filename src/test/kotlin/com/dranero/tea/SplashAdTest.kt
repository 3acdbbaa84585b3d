/*
 * Robolectric tests of the splash ad screen opened over the game. While an ad shows, the screen
 * outlasts the timeout and closes when the ad view is clicked, leaving the game running. Without
 * an ad it finishes after 8 s, or at once when loading fails for lack of a network.
 */
package com.dranero.tea

import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import com.dranero.tea.splash.SplashAdActivity
import com.jixiang.module_base.manager.AppPageManager
import com.jixiang.module_base.manager.ad.AppAdManger
import com.jixiang.module_base.manager.ad.AppAdService
import org.cocos2dx.javascript.AppActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun adShowsOverGameUntilItCloses() {
        val game = buildActivity(AppActivity::class.java).setup().get()
        val intent = nextActivity()
        assertEquals(SplashAdActivity::class.java.name, intent.cls)
        val screen = buildActivity(SplashAdActivity::class.java, intent).setup()
        assertTrue(AppPageManager.isSplashAdResume)
        // Nine seconds is past the 8 s timeout of the other test, so a shown ad keeps the screen
        // open beyond it.
        looper.idleFor(Duration.ofSeconds(9))
        assertFalse(screen.get().isFinishing)
        screen.get().findViewById<ViewGroup>(R.id.vg_act_splash_container).getChildAt(0).performClick()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop()
        assertFalse(AppPageManager.isSplashAdResume)
        assertFalse(game.isFinishing)
    }

    @Test
    fun finishesWithoutAnAd() {
        val ads = AppAdManger.getInstance()
        // An unknown place name yields an empty id, while the splash place has a configured one.
        assertEquals("", ads.getAdPlaceId("none"))
        assertTrue(ads.getAdPlaceId(AppAdService.GY_SPLASH_AD).isNotEmpty())
        // not on screen, so the ad never answers: 8 s later the screen closes
        val silent = buildActivity(SplashAdActivity::class.java).create().get()
        // 7999 ms and then 1 ms pins the timeout to exactly 8000 ms.
        looper.idleFor(Duration.ofMillis(7999))
        assertFalse(silent.isFinishing)
        looper.idleFor(Duration.ofMillis(1))
        assertTrue(silent.isFinishing)
        // the load fails
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // With no active network the screen finishes during create(), before it is ever resumed.
        assertTrue(buildActivity(SplashAdActivity::class.java).create().get().isFinishing)
    }
}
