/*
 * Reacts to broadcasts by their "type" extra: one value posts a notification whose tap opens
 * SubscripActivity, the other writes 0 under the "count" int key through MyPreferenceHelperAds.
 * The notification path makes sure its channel exists on Android O and later before building, then
 * posts under one fixed channel id and one fixed notification id.
 */
package com.cysatix.imagesearch.ads

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.cysatix.imagesearch.R
import com.cysatix.imagesearch.ads.screen.SubscripActivity
import com.cysatix.imagesearch.ads.util.MyPreferenceHelperAds

/**
 * The alarms that MainActivity schedules, told apart by their "type" extra: "notiSub" posts the notification that
 * opens the intro subscription screen, "reset" brings the launch count back to zero.
 */
class AlarmRelaxReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing or unknown type matches no branch, so the broadcast does nothing.
        when (intent.getStringExtra("type")) {
            "notiSub" -> notifySubscription(context)
            "reset" -> MyPreferenceHelperAds.putIntValue("count", 0, context)
        }
    }

    private fun notifySubscription(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notification_channel_sub), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver's context,
        // which has no task of its own.
        val open = Intent(context, SubscripActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notification_sub_title))
            .setContentText(context.getString(R.string.notification_sub_text))
            .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
            .setAutoCancel(true)
            .build()
        // With a fixed id, a later alarm replaces a notification that is still showing rather than
        // adding a second one.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val CHANNEL_ID = "subscription"
        private const val NOTIFICATION_ID = 1
    }
}
