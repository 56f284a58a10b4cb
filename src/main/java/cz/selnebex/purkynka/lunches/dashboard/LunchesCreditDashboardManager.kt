/*
 * Keeps a dashboard section showing the lunch credit in step with the active account and the lunch
 * data. Calling register subscribes to local broadcasts for the preferences, login data and lunch
 * data and runs an immediate refresh, and each matching broadcast refreshes again until unregister
 * is called. Each refresh computes the item list off the UI thread and then, on the UI thread,
 * writes it into the shared adapter under one fixed id, replacing whatever was there.
 */
package cz.selnebex.purkynka.lunches.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.dashboard.DashboardManager
import cz.selnebex.purkynka.lunches.save.LunchesData
import cz.selnebex.purkynka.lunches.save.LunchesLoginData
import cz.selnebex.purkynka.lunches.save.LunchesPreferences

import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.intentFilter
import eu.solvator.utils.ui.container.adapter.MultiAdapter

import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class LunchesCreditDashboardManager(
        context: Context,
        accountHolder: ActiveAccountHolder,
        adapter: MultiAdapter<DashboardItem>)
    : DashboardManager(context, accountHolder, adapter) {

    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Any broadcast that passes the filter triggers a full refresh, and the intent's
            // content is ignored.
            update()
        }
    }

    override fun register(): Job? {
        LocalBroadcast.registerReceiver(updateReceiver, intentFilter(LunchesPreferences.getter,
                LunchesLoginData.getter,
                LunchesData.getter))
        return update()
    }

    override fun unregister(): Job? {
        LocalBroadcast.unregisterReceiver(updateReceiver)
        return null
    }

    /**
     * With no active account the section is cleared right away and null is returned instead of a
     * job.
     */
    override fun update(): Job? = accountHolder.accountId?.let { accountId ->
        val adapterRef = adapter.asReference()
        launch(UI) {
            // The background block returns null whenever the section should be hidden, and that
            // null becomes an empty list, so setItems clears the section.
            adapterRef().setItems(ID, bg<List<LunchesCreditDashboardItem>?> {
                // null if not logged in
                if (!LunchesLoginData.instance.isLoggedIn(accountId)) return@bg null

                // null if disabled in preferences
                if (!LunchesPreferences.instance.isEnabled) return@bg null

                // credit
                val credit = LunchesData.instance.getCredit(accountId)

                // shown only when the credit is low
                if (credit < 90)
                    // A credit of 85 gives one item, while 90 or more leaves the section empty.
                    listOf(LunchesCreditDashboardItem(credit))
                else null
            }.await() ?: emptyList())
        }
    } ?: run {
        adapter.removeItems(ID)
        null
    }

    companion object {
        /**
         * Key for this manager's items in the adapter, so setItems and removeItems touch only
         * them.
         */
        private const val ID = "cz.selnebex.purkynka.lunches.dashboard.credit"
    }
}
