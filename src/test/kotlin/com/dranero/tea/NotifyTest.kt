/*
 * Robolectric tests of the notification side: the foreground service with its daily alarm and
 * live-report timer, taps on the ongoing notification, and the image download behind its large
 * icon. Server calls go to a local MockWebServer from serve() and are read back by path with
 * take(). Alarms are read from the AlarmManager shadow, and the alarm test instruments the notify
 * package so that its wall-clock reads follow the test clock.
 */
package com.dranero.tea

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.content.Intent
import android.os.SystemClock
import com.dranero.tea.notify.*
import com.dranero.tea.splash.SplashActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.javascript.check.AgreeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Robolectric.buildService
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class NotifyTest {
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Test
    fun serviceRunsForegroundReportsAndSetsDailyAlarm() {
        val server = serve()
        buildActivity(AppActivity::class.java).setup()
        // AppActivity's onCreate starts the service, and that recorded start intent is replayed
        // here through create() and onStartCommand.
        val service = buildService(NotifyService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val shadow = shadowOf(service.get())
        val n = shadow.lastForegroundNotification
        assertEquals(NotifycationUtil(app).NOTIFICATION_ID, shadow.lastForegroundNotificationId)
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(n.channelId))
        val tap = shadowOf(n.contentIntent)
        assertEquals(listOf(true, NotifycationUtil.ACTION_NOTIFY_CLICK, NotificationReceiver::class.java.name),
            listOf(tap.isBroadcast, tap.savedIntent.action, tap.savedIntent.cls))
        assertFalse(NotifyService.mDestroyed)
        val alarm = alarms.peekNextScheduledAlarm()!!
        val op = shadowOf(alarm.operation)
        assertEquals(listOf(AlarmManager.INTERVAL_DAY, 7, NotifyService.ACTION_ALARM_7),
            listOf(alarm.intervalMs, op.requestCode, op.savedIntent.action))
        // Private fields are read by reflection; running timerTask by hand sends one live report
        // without waiting for the timer's schedule.
        fun field(name: String) = NotifyService::class.java.getDeclaredField(name).apply { isAccessible = true }.get(service.get())
        (field("timerTask") as TimerTask).run()
        assertEquals("{\"type\":2}", server.take("/retention/live/report").body.readUtf8())
        service.destroy()
        assertTrue(NotifyService.mDestroyed)
        // its timer is cancelled: no more reports
        assertThrows(IllegalStateException::class.java) { (field("timer") as Timer).schedule(object : TimerTask() { override fun run() {} }, 1) }
        assertTrue(shadow.isForegroundStopped)
    }

    @Test
    @Config(instrumentedPackages = ["com.dranero.tea.notify"]) // its System.currentTimeMillis() follows the test clock
    fun alarmComesAtNext0700Gmt8() {
        // The default zone is process-wide, so it is saved here and restored in finally to keep it
        // from leaking into other tests.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")) // a phone not at GMT+8
        try {
            val service = buildService(NotifyService::class.java).create().get()
            // 06:30, 07:00, 07:30 and 08:00 at GMT+8
            listOf("2030-01-01T22:30:00Z" to 30L, "2030-01-01T23:00:00Z" to 0L, "2030-01-01T23:30:00Z" to 23 * 60L + 30,
                "2030-01-02T00:00:00Z" to 23 * 60L).forEach { (utc, minutes) ->
                SystemClock.setCurrentTimeMillis(Instant.parse(utc).toEpochMilli())
                service.initAlarm7()
                // triggerAtMs is on the elapsed-realtime clock, so the delay is measured against
                // elapsedRealtime. New York is GMT-5 in January, so 22:30Z is 06:30 at GMT+8,
                // giving 30 minutes. At exactly 07:00 the delay is 0, so the current minute still
                // counts. At 07:30 and 08:00 the alarm moves to 07:00 on the next day, 23h30 and
                // 23h away.
                assertEquals(minutes * 60_000, alarms.peekNextScheduledAlarm()!!.triggerAtMs - SystemClock.elapsedRealtime())
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun tapReopensAppAndRecordsClick() {
        val server = serve()
        // Each tap builds a fresh notification, fires its broadcast PendingIntent, and drains the
        // main looper so the receiver runs. It then returns the class, action and NOTIFY flag of
        // the activity that was started.
        fun tap(): List<Any?> {
            NotifycationUtil(app).showNotification(null).contentIntent.send()
            idle()
            return nextActivity().let { listOf(it.cls, it.action, it.getBooleanExtra("NOTIFY", false)) }
        }
        val splash = SplashActivity::class.java.name
        // no live screen: the launch intent
        assertEquals(listOf(splash, Intent.ACTION_MAIN, true), tap())
        val agree = buildActivity(AgreeActivity::class.java).setup().get()
        // With a live screen in front, the tap reopens that screen's class, with no action and no
        // NOTIFY extra.
        assertEquals(listOf(AgreeActivity::class.java.name, null, false), tap())
        // only a closing screen: the splash
        agree.finish()
        assertEquals(listOf(splash, null, true), tap())
        // Every one of the three taps reports a click, whatever it opened, so three identical
        // bodies are expected.
        repeat(3) { assertEquals("{\"eventId\":\"bh_tzl\"}", server.take("/retention/point/click").body.readUtf8()) }
    }

    @Test
    fun imagesAreFetchedStoredAndShown() {
        // lateinit lets the route build image URLs from the server's own address, which exists
        // only after serve() has started it.
        lateinit var server: MockWebServer
        val png = Buffer().write(ByteArrayOutputStream().also { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        server = serve {
            when (it) {
                "/retention/notice/board/img" -> MockResponse().setBody("{\"data\":[\"${server.url("/a.png")}\",\"${server.url("/b.png")}\"]}")
                "/a.png" -> MockResponse().setBody(png.clone())
                else -> MockResponse().setResponseCode(404)
            }
        }
        val images = NotifyImgManager.getInstance()
        images.getNotifyImgs(app)
        val paths = await { images.localPathList }
        // b.png gets a 404, so only one of the two listed images ends up stored.
        assertEquals(1, paths.size)
        assertEquals(png.size, File(paths[0]).length())
        assertEquals("notifyCache", File(paths[0]).parentFile!!.name)
        val icon = NotifycationUtil(app).showNotification(null).getLargeIcon()
        assertEquals(Icon.TYPE_BITMAP, icon.type)
        assertEquals(3, (icon.loadDrawable(app) as BitmapDrawable).bitmap.width)
    }
}
