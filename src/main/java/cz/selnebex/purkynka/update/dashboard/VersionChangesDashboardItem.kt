/*
 * A dashboard card showing one version's release notes, titled from the version's name and code.
 */
package cz.selnebex.purkynka.update.dashboard

import android.content.Context
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.update.VersionTable
import cz.selnebex.purkynka.update.notify.VersionChangeNotifications
import eu.solvator.utils.getFormattedText
import eu.solvator.utils.notifications.manager.NotificationManager

class VersionChangesDashboardItem(private val code: Int, private val version: VersionTable.Version) : DashboardItem() {

    /**
     * Uses the same title string and arguments as VersionChangeNotifications.post, so the card and
     * the notification read alike.
     */
    override fun getTitle(context: Context) = context.getFormattedText(R.string.version_changes_title, version.name, code)

    override fun getText(context: Context) = context.getText(version.changes)

    // Read: the notes of all versions go, from the dashboard and the notification area.
    override fun onClick(context: Context) =
            NotificationManager.cancelAll(context, VersionChangeNotifications.GROUP, VersionChangeNotifications.CHANNEL)
}
