/*
 * Robolectric test that resolves the launcher activity through the package manager, expects it to
 * be finishing right after setup, and expects its started intent to target the consent screen. It
 * then walks that screen's view tree depth-first, collecting the text of every TextView.
 */
package com.dranero.tea

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.cocos2dx.javascript.check.AgreeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner

/** Starts the app from the manifest's launcher and prints the texts of the screen the user then sees. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.cls).asSubclass(Activity::class.java)
        assertTrue(buildActivity(launcher, launch).setup().get().isFinishing)
        val next = nextActivity()
        assertEquals(AgreeActivity::class.java.name, next.cls)
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(buildActivity(AgreeActivity::class.java, next).setup().get().window.decorView)
        println(texts.joinToString("\n"))
        // Only the presence of the two button labels is asserted; the order and any other texts
        // are just printed.
        assertTrue(texts.containsAll(listOf("不同意", "同意")))
    }
}
