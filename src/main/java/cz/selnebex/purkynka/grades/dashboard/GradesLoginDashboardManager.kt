/*
 * Keeps a login prompt in a shared dashboard adapter in step with whether the active account has
 * saved grades login data. register subscribes a local broadcast receiver filtered on
 * GradesLoginData.getter and runs an immediate update, so each later broadcast refreshes the item;
 * unregister removes the receiver. update checks the login state in the background and writes the
 * resulting item list on the UI thread.
 */
package cz.selnebex.purkynka.grades.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.dashboard.DashboardManager
import cz.selnebex.purkynka.grades.save.GradesLoginData

import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.intentFilter
import eu.solvator.utils.ui.container.adapter.MultiAdapter

import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class GradesLoginDashboardManager(context: Context, accountHolder: ActiveAccountHolder, adapter: MultiAdapter<DashboardItem>) : DashboardManager(context, accountHolder, adapter) {

    companion object {

        /**
         * Keys this manager's items in the shared adapter, so setItems and removeItems touch only
         * them.
         */
        private const val ID = "cz.selnebex.purkynka.grades.dashboard.login"
    }

    /**
     * Any matching broadcast re-runs update; the intent's contents are ignored.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            update()
        }
    }

    override fun register(): Job? {
        LocalBroadcast.registerReceiver(updateReceiver, intentFilter(GradesLoginData.getter))
        // Returns update's job so the caller can follow the first load.
        return update()
    }

    override fun unregister(): Job? {
        LocalBroadcast.unregisterReceiver(updateReceiver)
        return null
    }

    // Shows the login item only while the active account has no saved login
    override fun update() = accountHolder.account?.run {
        // The coroutine captures this reference rather than the adapter itself.
        val adapterRef = adapter.asReference()
        launch(UI) {
            adapterRef().setItems(ID, bg {
                // The accountId!! assumes an id exists whenever account is non-null.
                if (GradesLoginData.instance.isLoggedIn(accountHolder.accountId!!)) emptyList<GradesLoginDashboardItem>()
                else listOf(GradesLoginDashboardItem())
            }.await())
        }
    } ?: run {
        // With no active account, the item is dropped at once and no job is returned.
        adapter.removeItems(ID)
        null
    }

}
