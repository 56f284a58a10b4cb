/*
 * Keeps a dashboard section of version-change items in sync with stored notifications. Registering
 * listens for the notifications-changed local broadcast and refreshes at once, and each later
 * broadcast refreshes again. A refresh reads the version-change notifications in the background,
 * maps each one to an item through the version table, and then swaps the adapter's changelog group
 * on the UI thread.
 */
package cz.selnebex.purkynka.update.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.dashboard.DashboardManager
import cz.selnebex.purkynka.update.VersionTable
import cz.selnebex.purkynka.update.notify.VersionChangeNotifications
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.intentFilter
import eu.solvator.utils.notifications.manager.NotificationManager
import eu.solvator.utils.ui.container.adapter.MultiAdapter
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class VersionChangesDashboardManager(context: Context, accountHolder: ActiveAccountHolder, adapter: MultiAdapter<DashboardItem>)
  : DashboardManager(context, accountHolder, adapter) {

  private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
      update()
    }
  }

  /**
   * The registration result is dropped by let, so the returned Job is the first refresh, which
   * fills the section before any broadcast arrives.
   */
  override fun register(): Job? = LocalBroadcast.registerReceiver(updateReceiver,
          intentFilter(NotificationManager.notificationsChangedAction)).let { update() }

  override fun unregister(): Job? {
    LocalBroadcast.unregisterReceiver(updateReceiver)
    return null
  }

  override fun update(): Job? {
    // The adapter is held weakly across the background wait; if it is collected first,
    // adapterRef() cancels the coroutine.
    val adapterRef = adapter.asReference()
    return launch(UI) {
      val adapter = adapterRef()
      val items: List<VersionChangesDashboardItem> = bg {
        NotificationManager.getNotifications("cz.selnebex.purkynka.update.notify.group",
                "cz.selnebex.purkynka.update.notify.version_changes")
                .mapNotNull {
                  // A notification is dropped when its value yields no version code or when the
                  // version table has no entry for that code.
                  VersionChangeNotifications.readVersionCode(it.value)
                          ?.let { versionCode ->
                            VersionTable.get()[versionCode]?.let { version ->
                              VersionChangesDashboardItem(versionCode, version)
                            }
                          }
                }
      }.await()

      // Replaces the whole group, so an empty list clears it.
      adapter.setItems("cz.selnebex.purkynka.update.dashboard.changelog", items)
    }
  }
}
