package com.dranero.tea.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import com.dranero.tea.R

/** The app's ongoing notification; a tap on it is a broadcast to NotificationReceiver. */
class NotifycationUtil(private val context: Context) {
    companion object {
        val ACTION_NOTIFY_CLICK = "com.dranero.tea.NOTIFY_CLICK"
        private const val CHANNEL_ID = "tea_notify"
    }

    val NOTIFICATION_ID = 1001

    /** Shows and returns the notification: [text] (or the default text) and one of the stored images. */
    fun showNotification(text: String?): Notification {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.notify_channel), NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(context, CHANNEL_ID)
        } else {
            Notification.Builder(context)
        }
        val tap = Intent(context, NotificationReceiver::class.java).setAction(ACTION_NOTIFY_CLICK)
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(text ?: context.getString(R.string.notify_text))
            .setOngoing(true)
            .setContentIntent(PendingIntent.getBroadcast(context, 0, tap, PendingIntent.FLAG_UPDATE_CURRENT))
        val images = NotifyImgManager.getInstance().localPathList
        // The decoded image: the system draws the notification in a process that can't read the cache.
        if (!images.isNullOrEmpty()) {
            BitmapFactory.decodeFile(images.random())?.let { builder.setLargeIcon(it) }
        }
        return builder.build().also { manager.notify(NOTIFICATION_ID, it) }
    }
}
