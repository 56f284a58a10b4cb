/*
 * Gives the whole process one LocalBroadcastManager for broadcasts that stay inside the app.
 * initialize must run before any other call, since the lateinit manager throws when read unset;
 * PreferencesData and NotificationManager call it themselves.
 */
package eu.solvator.utils.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

object LocalBroadcast {

    private lateinit var manager: LocalBroadcastManager

    fun initialize(context: Context) {
        // getInstance returns the same process-wide manager, so calling initialize again keeps
        // that manager.
        manager = LocalBroadcastManager.getInstance(context)
    }

    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) = manager.registerReceiver(receiver, filter)

    fun unregisterReceiver(receiver: BroadcastReceiver) = manager.unregisterReceiver(receiver)

    fun sendBroadcast(intent: Intent): Boolean = manager.sendBroadcast(intent)
}
