/*
 * Robolectric tests of the consent screen, its in-app web page and the game's script bridge. Each
 * test builds an activity, drives it through clicks or direct calls, and reads the next started
 * intent from the application shadow to see where control went. The last test checks that a script
 * call reaches the engine bridge and that the sign-in start receives the game activity.
 */
package com.dranero.tea

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.signin.SignInSdk
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.javascript.check.AgreeActivity
import org.cocos2dx.javascript.check.WebViewActivity
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun consentLinksOpenPagesAndAgreeOpensGame() {
        val agree = buildActivity(AgreeActivity::class.java).setup().get()
        val content = agree.findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        // Spans are sorted by start offset, so links[0] is the first link in the text; the title
        // and URL pairs below must follow that same order.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        listOf("用户协议" to agree.CLOUD_AGREEMENT, "隐私政策" to agree.USER_PRIVACY).forEachIndexed { i, (title, url) ->
            assertEquals("《$title》", text.substring(text.getSpanStart(links[i]), text.getSpanEnd(links[i])))
            links[i].onClick(content)
            val page = nextActivity()
            assertEquals(listOf(WebViewActivity::class.java.name, url, title),
                listOf(page.cls, page.getStringExtra("url"), page.getStringExtra("title")))
        }
        agree.findViewById<View>(R.id.tv_agree).performClick()
        assertEquals(AppActivity::class.java.name, nextActivity().cls)
        assertTrue(agree.isFinishing)
    }

    @Test
    fun webPageLoadsUrlRoutesLinksAndCloses() {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("url", "https://a.example/").putExtra("title", "T")
        val page = buildActivity(WebViewActivity::class.java, intent).setup().get()
        val web = shadowOf(page.findViewById<WebView>(R.id.common_webview))
        assertEquals("https://a.example/", web.lastLoadedUrl)
        assertEquals("T", page.findViewById<TextView>(R.id.tv_title).text.toString())
        // An https URL returns false, so the WebView loads it itself; a tel: URL is claimed (true)
        // and handed off as an activity intent carrying that URI.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(null, "https://b.example/"))
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(null, "tel:10086"))
        assertEquals(Uri.parse("tel:10086"), nextActivity().data)
        page.findViewById<View>(R.id.rl_back).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun gameScriptCallsReachEngineAndSignIn() {
        val game = buildActivity(AppActivity::class.java).setup().get()
        org.cocos2dx.javascript.CocosManager.showVideoAd(null)
        assertEquals("onAdClose(-1)", Cocos2dxJavascriptJavaBridge.scripts.last())
        CocosManager.ysdkInit()
        // The sign-in start is only recorded after the main looper is drained, so the call reaches
        // it through a posted step.
        idle()
        assertSame(game, SignInSdk.startedWith)
    }
}
