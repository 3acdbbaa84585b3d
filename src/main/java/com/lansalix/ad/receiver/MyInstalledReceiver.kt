/*
 * Turns the system's package-added broadcast into an EventBus event for the module's screens. The
 * event carries the installed package as the intent's data string.
 */
package com.lansalix.ad.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import org.greenrobot.eventbus.EventBus

/** Posts "package_added" with "add_package" = the intent's data string ("package:<name>"). */
class MyInstalledReceiver private constructor() : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action delivered to this receiver is ignored.
        if (intent.action == Intent.ACTION_PACKAGE_ADDED) {
            val data = Bundle().apply { putString("add_package", intent.dataString) }
            EventBus.getDefault().post(Speech_EventBusEntity("package_added", data))
        }
    }

    companion object {
        /**
         * The private constructor and this lazy instance give one shared receiver, so registering
         * and unregistering use the same object.
         */
        private val receiver by lazy { MyInstalledReceiver() }

        @JvmStatic
        fun getInstance(): MyInstalledReceiver = receiver
    }
}
