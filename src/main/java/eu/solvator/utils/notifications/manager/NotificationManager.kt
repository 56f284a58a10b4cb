/*
 * Each post takes the next id from a private preferences file, records group, channel and the
 * caller's extras under notification_ plus that id, shows the notification tagged with its group,
 * and broadcasts notificationsChangedAction locally. getNotifications reads those records back for
 * one group and channel, and cancelAll removes both the shown notifications and their records.
 * initialize must run first, because preferences is lateinit and LocalBroadcast needs its manager.
 * post and cancelAll are synchronized on this object.
 */
package eu.solvator.utils.notifications.manager

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.deserializeBundle
import eu.solvator.utils.serialize

// Posts notifications and keeps their extras until they are cancelled, so the app can list them.
object NotificationManager {

    const val notificationsChangedAction = "eu.solvator.utils.notifications.manager.CHANGED"

    private const val KEY_NEXT_ID = "next_id"
    private const val PREFIX_NOTIFICATION = "notification_"

    private lateinit var preferences: SharedPreferences

    fun initialize(context: Context) {
        preferences = context.getSharedPreferences("eu.solvator.utils.notifications.manager", Context.MODE_PRIVATE)
        LocalBroadcast.initialize(context)
    }

    @Synchronized
    fun post(context: Context, group: String, channel: String, extras: Bundle, title: CharSequence,
             text: CharSequence, intent: Intent? = null, channelName: CharSequence = channel): NotifyId {
        // Ids start at 1 and grow by one per post: a fresh store gives id 1 and saves next_id 2;
        // synchronization keeps two posts in this process from taking the same id.
        val id = preferences.getInt(KEY_NEXT_ID, 1)
        val stored = Bundle().apply {
            putString("group", group)
            putString("channel", channel)
            putBundle("extras", extras)
        }
        // apply updates the in-memory values at once, so the next post sees the new counter before
        // the disk write ends.
        preferences.edit()
                .putInt(KEY_NEXT_ID, id + 1)
                .putString(PREFIX_NOTIFICATION + id, stored.serialize())
                .apply()

        // Channels exist from Android O; re-creating an existing one keeps its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
                    .createNotificationChannel(NotificationChannel(channel, channelName,
                            android.app.NotificationManager.IMPORTANCE_DEFAULT))
        }
        // App icon, or a stock error icon when the app declares none, i.e. icon 0.
        val builder = NotificationCompat.Builder(context, channel)
                .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_error)
                .setContentTitle(title)
                .setContentText(text)
                .setGroup(group)
                .setAutoCancel(true)
        if (intent != null)
            // The id doubles as request code, so each notification keeps its own PendingIntent
            // instead of sharing one.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        // Group tag and id together identify the notification; cancelAll cancels with the same
        // pair.
        NotificationManagerCompat.from(context).notify(group, id, builder.build())

        LocalBroadcast.sendBroadcast(Intent(notificationsChangedAction))
        return NotifyId(group, channel, id)
    }

    fun getNotifications(group: String, channel: String): Map<NotifyId, Bundle> =
            preferences.all.mapNotNull { (key, value) ->
                if (!key.startsWith(PREFIX_NOTIFICATION) || value !is String) return@mapNotNull null
                // Records of other groups or channels are skipped; e.g. key notification_7 gives
                // id 7, and the !! holds for records written by post.
                val stored = deserializeBundle(value)
                if (stored.getString("group") != group || stored.getString("channel") != channel) null
                else NotifyId(group, channel, key.removePrefix(PREFIX_NOTIFICATION).toInt()) to stored.getBundle("extras")!!
            }.toMap()

    @Synchronized
    fun cancelAll(context: Context, group: String, channel: String) {
        val ids = getNotifications(group, channel).keys
        // With nothing to cancel, no broadcast is sent.
        if (ids.isEmpty()) return
        val notifications = NotificationManagerCompat.from(context)
        val editor = preferences.edit()
        ids.forEach {
            notifications.cancel(group, it.id)
            editor.remove(PREFIX_NOTIFICATION + it.id)
        }
        editor.apply()
        LocalBroadcast.sendBroadcast(Intent(notificationsChangedAction))
    }
}
