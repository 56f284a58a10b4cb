/*
 * Keeps a dashboard section that lists lunch changes for the active account in step with stored
 * notifications. Registering listens for local broadcasts about lunch login data and notification
 * changes, and each broadcast reruns update. Update reads the notifications off the UI thread,
 * turns each parsable group into an item and replaces the section's items on the UI thread.
 * Unregister should follow register so the receiver is released.
 */
package cz.selnebex.purkynka.lunches.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.account.notify.AccountNotifyGroup
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.dashboard.DashboardManager
import cz.selnebex.purkynka.lunches.notify.LunchesChangesNotifier
import cz.selnebex.purkynka.lunches.save.LunchesLoginData

import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.intentFilter
import eu.solvator.utils.notifications.manager.NotificationManager
import eu.solvator.utils.ui.container.adapter.MultiAdapter

import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class NewLunchesDashboardManager(context: Context,
                                 accountHolder: ActiveAccountHolder,
                                 adapter: MultiAdapter<DashboardItem>) : DashboardManager(context, accountHolder, adapter) {

    /**
     * Any matching broadcast causes a full rebuild, and the intent's contents are never read.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            update()
        }
    }

    override fun register(): Job? {
        LocalBroadcast.registerReceiver(updateReceiver,
                intentFilter(LunchesLoginData.getter, NotificationManager.notificationsChangedAction))
        // Fills the section at once instead of waiting for the first broadcast.
        return update()
    }

    override fun unregister(): Job? {
        LocalBroadcast.unregisterReceiver(updateReceiver)
        return null
    }

    override fun update(): Job? {
        val accountId = accountHolder.accountId
        return if (accountId != null) {
            // The adapter is reached through a reference, so the coroutine does not keep it
            // strongly reachable while it waits on the background work.
            val adapterRef = adapter.asReference()
            launch(UI) {
                // If the account is logged out, the block yields null, which becomes an empty list
                // and clears the section. Notifications whose extras don't parse are dropped by
                // mapNotNull.
                adapterRef().setItems("cz.selnebex.purkynka.lunches.dashboard.lunches",
                        bg {
                            // Builds dashboard items from pending lunch change notifications
                            if (!LunchesLoginData.instance.isLoggedIn(accountId)) null
                            else NotificationManager.getNotifications(AccountNotifyGroup.idFor(accountId),
                                    "cz.selnebex.purkynka.lunches.notify.changes")
                                    .mapNotNull { (id, extras) ->
                                        LunchesChangesNotifier.parseGroup(extras)
                                                ?.let { NewLunchDashboardItem(id, accountId, it) }
                                    }
                        }.await() ?: emptyList())
            }
        } else {
            // With no active account there is nothing to show, so the section is cleared right
            // away and no job is returned.
            adapter.removeItems("cz.selnebex.purkynka.lunches.dashboard.lunches")
            null
        }
    }
}
