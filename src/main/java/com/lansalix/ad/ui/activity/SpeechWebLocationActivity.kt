/*
 * Shows an ad's web page in a WebView with JavaScript enabled, headed by the ad's name and logo.
 * launch packs the url, ids, logo, the visibility flag and the ad detail as extras, and onCreate
 * reads them back. When showRootLayout is false, the page loads behind an invisible root. The
 * activity registers with the default EventBus in onCreate and unregisters in onDestroy. In
 * between, a "show_web_ui" message makes the root visible and posts "close_voice_activity".
 */
package com.lansalix.ad.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.lansalix.ad.R
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.bean.response.SingleAdDetailBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The ad's web page: loads the "url" extra under the ad's logo and name. Opened hidden under the
 * reading screen (showRootLayout false), it shows itself on "show_web_ui" and closes that screen.
 */
class SpeechWebLocationActivity : AppCompatActivity() {
    companion object {
        fun launch(
            activity: Activity, url: String, logId: String, logoUrl: String,
            showRootLayout: Boolean, data: SingleAdDetailBean?
        ) {
            activity.startActivity(Intent(activity, SpeechWebLocationActivity::class.java).apply {
                putExtra("url", url)
                putExtra("logId", logId)
                putExtra("logoUrl", logoUrl)
                putExtra("showRootLayout", showRootLayout)
                // The detail travels as a Serializable extra and is cast back in onCreate; a null
                // detail gives an empty title.
                putExtra("data", data)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xzvoice_activity_speech_web_location)
        val data = intent.getSerializableExtra("data") as SingleAdDetailBean?
        findViewById<TextView>(R.id.tv_title).text = data?.data?.adName ?: ""
        val logoUrl = intent.getStringExtra("logoUrl")
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this).load(logoUrl).into(findViewById<ImageView>(R.id.iv_logo))
        }
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, tapped links load in this WebView rather than in a browser.
        webView.webViewClient = WebViewClient()
        if (intent.getBooleanExtra("transparent", false)) {
            webView.setBackgroundColor(Color.TRANSPARENT)
        }
        webView.loadUrl(intent.getStringExtra("url") ?: "")
        // The default is true, so only an explicit false hides the root; the page loads while it
        // is hidden.
        if (!intent.getBooleanExtra("showRootLayout", true)) {
            findViewById<View>(R.id.rootLayout).visibility = View.INVISIBLE
        }
        EventBus.getDefault().register(this)
    }

    /**
     * MAIN mode delivers the event on the main thread, which the visibility change requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: Speech_EventBusEntity) {
        if (entity.msg == "show_web_ui") {
            findViewById<View>(R.id.rootLayout).visibility = View.VISIBLE
            EventBus.getDefault().post(Speech_EventBusEntity("close_voice_activity", Bundle()))
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
