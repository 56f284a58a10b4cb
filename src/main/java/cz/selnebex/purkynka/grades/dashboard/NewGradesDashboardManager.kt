/*
 * Keeps the grade-change section of a dashboard adapter up to date. register subscribes a local
 * receiver to grade login, grade preference and notification-change broadcasts, and each broadcast
 * reruns update. update reads the active account's grade-change notifications off the UI thread
 * and replaces the section's items on the UI thread.
 */
package cz.selnebex.purkynka.grades.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.account.notify.AccountNotifyGroup
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.dashboard.DashboardManager
import cz.selnebex.purkynka.grades.notify.GradesChangesNotifyChannel
import cz.selnebex.purkynka.grades.save.GradesLoginData
import cz.selnebex.purkynka.grades.save.GradesPreferences
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.intentFilter
import eu.solvator.utils.notifications.manager.NotificationManager
import eu.solvator.utils.ui.container.adapter.MultiAdapter
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class NewGradesDashboardManager(
        context: Context,
        accountHolder: ActiveAccountHolder,
        adapter: MultiAdapter<DashboardItem>
) : DashboardManager(
        context, accountHolder, adapter
) {

	// Receivers
	private val updateReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent?) {
			// Any matching broadcast rebuilds the whole section.
			update()
		}
	}


	override fun register(): Job? {
		val filter = intentFilter(
				GradesLoginData.getter,
				GradesPreferences.getter,
				NotificationManager.notificationsChangedAction
		)

		LocalBroadcast.registerReceiver(updateReceiver, filter)

		// Fills the section at once, so it doesn't wait for the first broadcast.
		return update()
	}

	override fun unregister(): Job? {
		LocalBroadcast.unregisterReceiver(updateReceiver)

		return null
	}

	override fun update(): Job? {

		// With no active account, the section's items are removed and no job is started.
		accountHolder.accountId?.let { accountId ->

			val adapterRef = adapter.asReference()

			return launch(UI) {

				adapterRef().setItems("cz.selnebex.purkynka.grades.dashboard.grades", bg {
					// A logged-out account yields null, and orEmpty turns that into an empty list
					// that clears the section.
					if (!GradesLoginData.instance.isLoggedIn(accountId))
						null
					else {
						val threshold = GradesPreferences.instance.gradeThreshold

						NotificationManager.getNotifications(
								AccountNotifyGroup.idFor(accountId),
								"cz.selnebex.purkynka.grades.notify.changes"
						).mapNotNull {
							val gradeData = GradesChangesNotifyChannel.readDataGrade(it.value)
							// A notification whose grade can't be read is skipped. The flag is
							// true when the value reaches the threshold, so threshold 3 with value
							// 4 gives true.
							NewGradeDashboardItem(
									gradeData ?: return@mapNotNull null,
									threshold <= gradeData.value,
									GradesChangesNotifyChannel.readDataChanges(it.value)
							)
						}
					}
				}.await().orEmpty())

			}

		} ?: adapter.removeItems("cz.selnebex.purkynka.grades.dashboard.grades")

		// Reached only on the no-account path, because an existing account returns the launched
		// job earlier.
		return null
	}


}
