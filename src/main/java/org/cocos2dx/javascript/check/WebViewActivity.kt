package org.cocos2dx.javascript.check

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dranero.tea.R

import java.net.URISyntaxException

class WebViewActivity : AppCompatActivity() {
    companion object {
        /**
         * Builds the launch intent; a null title is left out, so loadData then keeps the layout's
         * default title.
         */
        fun open(context: Context, url: String, title: String?) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            if (title != null) {
                intent.putExtra("title", title)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initListener()
        loadData()
    }

    /**
     * Reads the extras; with no url nothing is loaded and the WebView stays blank.
     */
    fun loadData() {
        val url = intent?.extras?.getString("url")
        val title = intent?.extras?.getString("title")

        if (url != null) {
            findViewById<WebView>(R.id.common_webview)
                .loadUrl(url)
        }

        if (title != null) {
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    /**
     * 初始化监听以及设置
     */
    fun initListener() {
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        //支持与网页中的js交互
        findViewById<WebView>(R.id.common_webview)
            .settings
            .javaScriptEnabled = true
        //不显示垂直滚动条
        findViewById<WebView>(R.id.common_webview).isVerticalScrollBarEnabled = false
        //不显示水平滚动条
        findViewById<WebView>(R.id.common_webview).isHorizontalScrollBarEnabled = false

        findViewById<WebView>(R.id.common_webview)
            .settings
            .setAppCacheEnabled(true)
        findViewById<WebView>(R.id.common_webview)
            .settings
            .setDomStorageEnabled(true)
        // File access is allowed here, but the next two settings stop scripts on file URLs from
        // reading other files or other origins.
        findViewById<WebView>(R.id.common_webview)
            .settings
            .setAllowFileAccess(true)
        findViewById<WebView>(R.id.common_webview)
            .settings
            .setAllowFileAccessFromFileURLs(false)
        findViewById<WebView>(R.id.common_webview)
            .settings
            .setAllowUniversalAccessFromFileURLs(false)
        findViewById<WebView>(R.id.common_webview)
            .settings
            .blockNetworkImage = false

        //点击链接以web的方式加载，不跳出到浏览器，添加下面的代码。
        findViewById<WebView>(R.id.common_webview)
            .webViewClient = object : WebViewClient() {
            // Each branch that hands a URL to another app returns true, so the WebView does not
            // try to load that URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                try {
                    if (url.startsWith("intent://")) {
                        try {
                            val intent: Intent = Intent.parseUri(
                                url,
                                Intent.URI_INTENT_SCHEME
                            )
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.setComponent(null)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null)
                            }
                            val resolves: List<ResolveInfo> =
                                packageManager.queryIntentActivities(
                                    intent,
                                    0
                                )
                            if (resolves.isNotEmpty()) {
                                startActivityIfNeeded(intent, -1)
                            }
                            return true
                        } catch (e: URISyntaxException) {
                            e.printStackTrace()
                        }
                    }
                    if (!url.startsWith("http")) {
                        try {
                            val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                        } catch (e: Exception) {
                            //没有安装应用时会崩溃
                            e.printStackTrace()
                        }
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // http and https URLs reach the default handling, which lets the WebView load them
                // in place.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        //辅助WebView处理Javascript的对话框,网站图标,网站标题,加载进度等
        findViewById<WebView>(R.id.common_webview)
            .webChromeClient = object : WebChromeClient() {
            // Only delegates to the default; progress is not shown anywhere.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        }
    }
}
