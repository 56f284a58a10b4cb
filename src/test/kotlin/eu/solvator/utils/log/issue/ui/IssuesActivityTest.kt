/*
 * Checks that a logged warning leads to a notification whose tap opens IssuesActivity with that
 * warning listed, and that a swipe refresh there adds an issue logged later.
 */
package eu.solvator.utils.log.issue.ui

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import eu.solvator.java.utils.log.Log
import eu.solvator.utils.R
import eu.solvator.utils.log.issue.notify.IssueNotifier
import eu.solvator.utils.notifications.manager.NotificationManager
import eu.solvator.utils.ui.container.adapter.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Without the app, whose own issue notifier would post each issue twice.
@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class IssuesActivityTest {

    @Test
    fun loggedWarningIsListedAndRefreshShowsNewer() {
        val app = RuntimeEnvironment.getApplication()
        NotificationManager.initialize(app)
        // The notifier is registered as a log listener before the warning, so the warning reaches
        // it.
        val notifier = IssueNotifier(app).also { Log.addListener(it) }
        Log.w("Sync", "no connection")
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager).allNotifications.single()
        val intent = shadowOf(notification.contentIntent).savedIntent
        // Resolves the notification's saved intent to make sure it targets IssuesActivity. The
        // same intent then builds the activity.
        assertEquals(IssuesActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(IssuesActivity::class.java, intent).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.solvator_recycler)!!
        val rows = { (0 until recycler.childCount).map { (recycler.getChildAt(it) as TextView).text.toString() } }
        // Rows read as "tag: message" and show once the list has loaded.
        settle(recycler) { rows() == listOf("Sync: no connection") }

        Log.e("Parser", "bad data")
        Log.removeListener(notifier)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.solvator_refresh)!!
        // Sets the spinner state that a real swipe would set, then calls the private listener by
        // reflection, because no gesture is simulated.
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The activity clears refreshing once the reload is done.
        settle(recycler) { !refresh.isRefreshing }
        // The older issue stays first and the new one is added after it.
        assertEquals(listOf("Sync: no connection", "Parser: bad data"), rows())
    }
}
