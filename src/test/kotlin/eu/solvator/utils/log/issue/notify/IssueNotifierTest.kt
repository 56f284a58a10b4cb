package eu.solvator.utils.log.issue.notify

import android.content.Context
import eu.solvator.java.utils.log.Log
import eu.solvator.utils.log.issue.notify.IssueNotifier.Companion.CHANNEL
import eu.solvator.utils.log.issue.notify.IssueNotifier.Companion.GROUP
import eu.solvator.utils.notifications.manager.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Without the app, whose own issue notifier would post each issue twice.
@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class IssueNotifierTest {

    @Test
    fun loggedWarningsAndErrorsBecomeIssueNotifications() {
        val app = RuntimeEnvironment.getApplication()
        NotificationManager.initialize(app)
        val notifier = IssueNotifier(app)
        Log.addListener(notifier)
        Log.w("Sync", "no connection")
        Log.e("Parser", "bad data", IllegalStateException("broken"))
        Log.removeListener(notifier)

        val shadow = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
        assertEquals(listOf(CHANNEL, CHANNEL), shadow.allNotifications.map { it.channelId })
        val issues = NotificationManager.getNotifications(GROUP, CHANNEL)
                .toList().sortedBy { it.first.id }.map { IssueBundleParser.extractIssue(it.second)!! }
        assertEquals(listOf(android.util.Log.WARN to "Sync", android.util.Log.ERROR to "Parser"), issues.map { it.priority to it.tag })
        assertTrue(issues[1].message.contains("IllegalStateException: broken"))

        NotificationManager.cancelAll(app, GROUP, CHANNEL)
        assertTrue(NotificationManager.getNotifications(GROUP, CHANNEL).isEmpty())
        assertTrue(shadow.allNotifications.isEmpty())
    }
}
