package cz.selnebex.purkynka.update.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.selnebex.purkynka.update.VersionTable
import cz.selnebex.purkynka.update.notify.VersionChangeNotifications
import cz.selnebex.purkynka.update.save.UpdateData

// After an update, tells the user what changed in each version since the one they knew.
class AppUpdatedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val data = UpdateData.instance
        val current = VersionTable.current(context)
        // This takes the codes above the last known one, up to the installed one, oldest first.
        // E.g. with last 4 and installed 6, it posts 5 then 6.
        VersionTable.get().filterKeys { it > data.lastKnownVersion && it <= current }.toSortedMap()
                .forEach { (code, version) -> VersionChangeNotifications.post(context, code, version) }
        // This is saved after posting, so the same notes are not posted again.
        data.lastKnownVersion = current
    }
}
