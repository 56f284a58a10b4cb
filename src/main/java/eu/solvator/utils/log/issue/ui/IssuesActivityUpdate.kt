/*
 * Fetches the issue notifications off the main thread, parses them into key and issue pairs, then
 * gives them to the activity and refreshes its list.
 */
package eu.solvator.utils.log.issue.ui

import eu.solvator.utils.log.issue.notify.IssueBundleParser
import eu.solvator.utils.notifications.manager.NotificationManager
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.bg

// Loads the issue notifications in background and passes the parsed issues to the activity.
internal suspend fun Ref<IssuesActivity>.update() {
    val activity = this()
    val issues = bg {
        // Entries are sorted by key id, and entries whose bundle parses to no issue are dropped.
        NotificationManager.getNotifications("eu.solvator.utils.log.issue.notify.group",
                "eu.solvator.utils.log.issue.notify.channel")
                .asIterable()
                .sortedWith(compareBy { it.key.id })
                .mapNotNull { entry -> IssueBundleParser.extractIssue(entry.value)?.let { issue -> entry.key to issue } }
    }.await()
    activity.setIssues(issues)
    this().notifyDataSetChanged()
}
