/*
 * Keeps a dashboard section listing the active account's subjects whose average reaches a
 * configured threshold in the automatically chosen semester. register subscribes a local broadcast
 * receiver to login, grades and grade preference broadcasts, then runs a first update. Every
 * matching broadcast reruns update. update recomputes the list off the UI thread and replaces the
 * adapter items stored under a fixed ID. unregister only removes the receiver.
 */
package cz.selnebex.purkynka.grades.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.dashboard.DashboardManager
import cz.selnebex.purkynka.grades.data.Semester
import cz.selnebex.purkynka.grades.data.Subject
import cz.selnebex.purkynka.grades.save.GradesData
import cz.selnebex.purkynka.grades.save.GradesLoginData
import cz.selnebex.purkynka.grades.save.GradesPreferences
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.intentFilter
import eu.solvator.utils.ui.container.adapter.MultiAdapter
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class SubjectsAverageDashboardManager(
        context: Context,
        accountHolder: ActiveAccountHolder,
        adapter: MultiAdapter<DashboardItem>
) : DashboardManager(context, accountHolder, adapter) {

    companion object {
        /**
         * Key for this manager's items in the shared adapter, so setItems and removeItems affect
         * only these items.
         */
        private const val ID = "cz.selnebex.purkynka.grades.dashboard.subjects"
    }

    private val updateReceiver = object : BroadcastReceiver() {
        // The intent is ignored; any matching broadcast triggers a full recompute.
        override fun onReceive(context: Context, intent: Intent?) {
            update()
        }
    }

    override fun register(): Job? {
        LocalBroadcast.registerReceiver(updateReceiver, intentFilter(
                GradesLoginData.getter, GradesData.getter, GradesPreferences.getter
        ))
        return update()
    }

    override fun unregister(): Job? {
        LocalBroadcast.unregisterReceiver(updateReceiver)
        // Unregistering starts no work, so no job is returned.
        return null
    }

    override fun update(): Job? {
        // With no active account, the items are removed right away and no coroutine is started, so
        // callers get null.
        val accountId = accountHolder.accountId ?: run {
            adapter.removeItems(ID)
            return null
        }

        // The adapter is reached through asReference rather than captured directly by the
        // coroutine.
        val adapterRef = adapter.asReference()
        return launch(UI) {
            // The filter runs on a background thread; setItems runs back on the UI thread
            // after await, and a null result (logged out or no grades for the semester) becomes an
            // empty list, clearing this manager's items.
            adapterRef().setItems(ID, bg {
                if (!GradesLoginData.instance.isLoggedIn(accountId)) return@bg null

                // The comparison includes equal values: with a threshold of 3.5, subjects
                // averaging 3.5 or 4.0 are listed, but one averaging 3.0 is not.
                val badAverage = GradesPreferences.instance.subjectBadAverage
                val semester = Semester.AUTO.get()

                // Only subjects whose average reaches the configured threshold get an item
                GradesData.instance.getGrades(accountId)[semester.value]
                        ?.filter { badAverage <= Subject.average(it) }
                        ?.map { BadSubjectAverageDashboardItem(accountId, it) }
            }.await() ?: emptyList())
        }
    }
}
