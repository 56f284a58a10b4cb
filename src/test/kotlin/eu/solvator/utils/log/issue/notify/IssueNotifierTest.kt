package eu.solvator.utils.log.issue.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import eu.solvator.java.utils.log.Log
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.intentFilter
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
        var changes = 0
        LocalBroadcast.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { changes++ }
        }, intentFilter(NotificationManager.notificationsChangedAction))
        val notifier = IssueNotifier(app)
        Log.addListener(notifier)
        try {
            Log.d("Sync", "started")
            Log.w("Sync", "no connection")
            Log.e("Parser", "bad data", IllegalStateException("broken"))
        } finally {
            Log.removeListener(notifier)
        }

        val shadow = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
        assertEquals(2, shadow.allNotifications.size)
        shadow.allNotifications.forEach {
            assertEquals(IssueNotifier.GROUP, it.group)
            assertEquals(IssueNotifier.CHANNEL, it.channelId)
            assertEquals("eu.solvator.utils.log.issue.ui.IssuesActivity",
                    shadowOf(it.contentIntent).savedIntent.component!!.className)
        }
        val issues = NotificationManager.getNotifications(IssueNotifier.GROUP, IssueNotifier.CHANNEL)
                .toList().sortedBy { it.first.id }.map { IssueBundleParser.extractIssue(it.second)!! }
        assertEquals(listOf(android.util.Log.WARN to "no connection", android.util.Log.ERROR to "bad data"),
                issues.map { it.priority to it.message.lineSequence().first() })
        assertTrue(issues[1].message.contains("IllegalStateException: broken"))

        NotificationManager.cancelAll(app, IssueNotifier.GROUP, IssueNotifier.CHANNEL)
        assertTrue(NotificationManager.getNotifications(IssueNotifier.GROUP, IssueNotifier.CHANNEL).isEmpty())
        assertTrue(shadow.allNotifications.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, changes)
    }
}
