/*
 * Each call stores the issue as the extras of a new notification in the issue group and channel,
 * with any stack trace appended to its message; the notification shows the tag and the one-line
 * log string, and opens the issues screen by class name.
 */
package eu.solvator.utils.log.issue.notify

import android.content.Context
import android.content.Intent
import eu.solvator.java.utils.log.base.LogLine
import eu.solvator.utils.notifications.manager.NotificationManager

// A Log listener: each warning or error becomes an issue notification that opens IssuesActivity.
class IssueNotifier(context: Context) : (LogLine) -> Unit {

    companion object {
        const val GROUP = "eu.solvator.utils.log.issue.notify.group"
        const val CHANNEL = "eu.solvator.utils.log.issue.notify.channel"
    }

    /**
     * The application context is kept, so a notifier held by the process-wide Log does not pin an
     * activity.
     */
    private val context = context.applicationContext

    override fun invoke(line: LogLine) {
        val message = line.throwable?.let { line.message + "\n" + android.util.Log.getStackTraceString(it) } ?: line.message
        NotificationManager.post(context, GROUP, CHANNEL,
                IssueBundleParser.createBundle(Issue(line.priority, line.tag, message, System.currentTimeMillis())),
                line.tag, line.toLogString(false),
                Intent().setClassName(context, "eu.solvator.utils.log.issue.ui.IssuesActivity"), "Issues")
    }
}
