/*
 * Shared helpers for the app's Robolectric tests: the application, started intents, draining the
 * main looper, and a local MockWebServer that the app finds through the tea.server.url system
 * property.
 */
package com.dranero.tea

import android.content.Intent
import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.*
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit.SECONDS

val app get() = RuntimeEnvironment.getApplication()!!

val Intent.cls get() = component!!.className

fun nextActivity() = shadowOf(app).nextStartedActivity!!

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** A local server for the app's server calls; [route] answers by path. */
fun serve(route: (String) -> MockResponse = { MockResponse().setBody("{}") }) = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = route(request.path!!)
    }
    start()
    System.setProperty("tea.server.url", url("/").toString())
}

/**
 * Takes requests in arrival order, discarding other paths, until one matches. Each wait lasts up
 * to 5 s; a timeout ends the sequence, and first then throws NoSuchElementException.
 */
fun MockWebServer.take(path: String) = generateSequence { takeRequest(5, SECONDS) }.first { it.path == path }

fun <T> await(get: () -> T?): T {
    // 200 rounds of idle plus 50 ms sleep, about 10 s, for results made on other threads.
    repeat(200) { idle(); get()?.let { return it }; Thread.sleep(50) }
    throw AssertionError("timed out")
}
