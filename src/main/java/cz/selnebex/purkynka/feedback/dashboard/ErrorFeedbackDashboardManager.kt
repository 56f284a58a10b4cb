/*
 * Shows an error-feedback item on the dashboard only while feedback is enabled. register listens
 * for local broadcasts matching FeedbackData.getter and runs update at once, and each such
 * broadcast runs update again. update reads the flag off the UI thread, then on the UI thread
 * replaces the adapter's items under a fixed ID with one item or none.
 */
package cz.selnebex.purkynka.feedback.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.dashboard.DashboardManager
import cz.selnebex.purkynka.feedback.save.FeedbackData

import eu.solvator.utils.intentFilter
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.ui.container.adapter.MultiAdapter

import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class ErrorFeedbackDashboardManager(
        context: Context,
        accountHolder: ActiveAccountHolder,
        adapter: MultiAdapter<DashboardItem>
): DashboardManager(context, accountHolder, adapter) {
	companion object {
		/**
		 * Key for this manager's slot in the shared adapter, so setItems replaces only its own
		 * items.
		 */
		private const val ID = "cz.selnebex.purkynka.feedback.dashboard.exception"
	}

	private val updateReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent?) {
			update()
		}
	}

	override fun register(): Job? {
		LocalBroadcast.registerReceiver(updateReceiver, intentFilter(FeedbackData.getter))
		return update()
	}

	override fun unregister(): Job? {
		LocalBroadcast.unregisterReceiver(updateReceiver)
		// There is no asynchronous work to wait on, so no job is returned.
		return null
	}

	override fun update(): Job? {
		// Holds the adapter through an Anko reference instead of capturing it directly in the
		// coroutine.
		val adapterRef = adapter.asReference()
		return launch(UI) {
			val adapter = adapterRef()
			val items = bg {
				if (FeedbackData.instance.isFeedbackEnabled) listOf(ErrorFeedbackDashboardItem()) else emptyList()
			}.await()
			adapter.setItems(ID, items)
		}
	}
}
