/*
 * A dialog that asks for the microphone so the user can read an ad. It fills the ad's name into
 * the message, and its button opens this app's page in the system settings.
 */
package com.lansalix.ad.replacelib.ofs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Window
import android.widget.TextView

import com.lansalix.ad.R
import com.lansalix.ad.bean.response.SingleAdDetailBean

/**
 * Tells that reading the ad needs the microphone; its button opens this app's settings page.
 */
class AudioPermissionDialog(private val activity: Activity, private val adDetail: SingleAdDetailBean?) :
    Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since Android throws when a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.xzvoice_dialog_audio_permission)
        findViewById<TextView>(R.id.tv_permission_message).text =
            activity.getString(R.string.xzvoice_permission_message, adDetail?.data?.adName ?: "")
        findViewById<TextView>(R.id.tv_permission_settings).setOnClickListener {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
            // The dialog closes once the settings page has been started.
            dismiss()
        }
    }
}
