/*
 * Fills three TextViews with the ad's name, package and text, taken from the SingleAdDetailBean
 * passed as the "data" extra.
 */
package com.lansalix.ad.ui.activity

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lansalix.ad.R
import com.lansalix.ad.bean.response.SingleAdDetailBean

/**
 * The ad's app info (name, package, text) from the "data" extra.
 */
class SpeechVoiceAppInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xzvoice_activity_speech_voice_app_info)
        // If the extra is missing or its data is null, the views keep the text they were inflated
        // with.
        val data = (intent.getSerializableExtra("data") as SingleAdDetailBean?)?.data ?: return
        findViewById<TextView>(R.id.tv_app_name).text = data.adName
        // The package name is given to the xzvoice_app_package string resource as its format
        // argument.
        findViewById<TextView>(R.id.tv_app_package).text =
            getString(R.string.xzvoice_app_package, data.packageName)
        findViewById<TextView>(R.id.tv_app_content).text = data.adContent
    }
}
