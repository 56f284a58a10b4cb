/*
 * Keeps a dashboard section in step with update data. Registering hooks a local receiver and runs
 * an update at once, and each matching broadcast runs it again. Each update launches a UI
 * coroutine that fetches updates in the background and then refreshes, and another that rebuilds
 * this section's items.
 */
package cz.selnebex.purkynka.update.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.dashboard.DashboardManager
import cz.selnebex.purkynka.update.save.UpdateData
import cz.selnebex.purkynka.update.sync.SyncManager
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.intentFilter
import eu.solvator.utils.ui.container.adapter.MultiAdapter
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class UpdateCheckDashboardManager(context: Context,
                                  accountHolder: ActiveAccountHolder,
                                  adapter: MultiAdapter<DashboardItem>) :
        DashboardManager(context, accountHolder, adapter) {

    /**
     * The same instance must reach both register and unregister.
     */
    private val updateReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            update()
        }
    }

    override fun register(): Job? {
        // Any broadcast matching UpdateData.getter re-runs update().
        LocalBroadcast.registerReceiver(updateReceiver, intentFilter(UpdateData.getter))
        return update()
    }

    override fun unregister(): Job? {
        LocalBroadcast.unregisterReceiver(updateReceiver)
        return null
    }

    override fun update(): Job? {
        // These references end the coroutine if the context or adapter is collected first.
        val contextRef = context.asReference()
        val adapterRef = adapter.asReference()
        // This job is not returned, so callers cannot cancel or await it.
        launch(UI) {
            bg { SyncManager.fetchUpdates() }.await()
            SyncManager.refresh(contextRef)
        }
        // Runs alongside the fetch, so it may read data from before the fetch ends.
        return launch(UI) {
            val adapter = adapterRef()
            val items = bg {
                UpdateData.instance.available().run {
                    // Code 6 yields an empty list, which clears the section.
                    if (code != 6) listOf(UpdateAvailableDashboardItem(code, name)) else emptyList()
                }
            }.await()
            // A fixed key means each call replaces the earlier items.
            adapter.setItems("cz.selnebex.purkynka.update.dashboard.update", items)
        }
    }
}
