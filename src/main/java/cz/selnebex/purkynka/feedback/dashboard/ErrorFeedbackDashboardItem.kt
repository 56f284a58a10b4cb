/*
 * Card offering to email the logged issues. A tap turns the kept issue notifications into a text
 * report, opens a mail chooser, and clears the flag App sets on error-level log lines.
 */
package cz.selnebex.purkynka.feedback.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.feedback.save.FeedbackData
import eu.solvator.utils.log.issue.notify.IssueBundleParser
import eu.solvator.utils.log.issue.notify.IssueNotifier
import eu.solvator.utils.notifications.manager.NotificationManager
import java.util.Date

class ErrorFeedbackDashboardItem : DashboardItem() {

    override fun getTitle(context: Context) = context.getText(R.string.feedback_dashboard_title)

    override fun getText(context: Context) = context.getText(R.string.feedback_dashboard_text)

    // The report holds the logged issues that are still kept; the user picks the recipient.
    override fun onClick(context: Context) {
        // Ordered by notification id, and bundles the parser can't read are dropped. Each issue
        // becomes "date tag" on one line with its message on the next, and a blank line separates
        // issues.
        val report = NotificationManager.getNotifications(IssueNotifier.GROUP, IssueNotifier.CHANNEL)
                .toList().sortedBy { it.first.id }
                .mapNotNull { IssueBundleParser.extractIssue(it.second) }
                .joinToString("\n\n") { "${Date(it.time)} ${it.tag}\n${it.message}" }
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_mail_subject))
                .putExtra(Intent.EXTRA_TEXT, report)
        context.startActivity(Intent.createChooser(intent, context.getText(R.string.feedback_mail_chooser)))
        // Cleared as soon as the chooser opens, whether or not a mail is sent.
        FeedbackData.instance.isFeedbackEnabled = false
    }
}
