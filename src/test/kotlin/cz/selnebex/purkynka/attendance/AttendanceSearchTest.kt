package cz.selnebex.purkynka.attendance

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.attendance.load.AttendanceFetcher
import cz.selnebex.purkynka.server.ReplacementServer
import eu.solvator.utils.ui.activity.navigation.NavigationActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AttendanceSearchTest {

    @After
    fun stop() = ReplacementServer.stop()

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    private fun Activity.shows(vararg texts: String) =
            views(window.decorView).mapNotNull { (it as? TextView)?.takeIf { it.isShown }?.text?.toString() }.containsAll(texts.toList())

    private fun waitFor(what: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (what()) return
            Thread.sleep(10)
        }
        throw AssertionError("not reached")
    }

    @Test
    fun searchPagesRefreshAndRecreate() {
        AttendanceFetcher.baseUrl = ReplacementServer.start()
        val controller = Robolectric.buildActivity(NavigationActivity::class.java).setup()
        val a = controller.get()
        a.addEntry(R.string.title_fragment_attendance_search, null, AttendanceSearchFragment::class.java)
        a.navigationView.menu.performIdentifierAction(1, 0)
        val search = { views(controller.get().window.decorView).filterIsInstance<SearchView>().firstOrNull() }
        val list = { a.findViewById<RecyclerView>(R.id.solvator_recycler)!! }
        waitFor { search() != null }

        search()!!.setQuery("nov", true)
        waitFor { a.shows("Jan Novák", "2.A · at school now", "Eva Nováková") }
        // the second page is the last: no loading row stays after it
        waitFor { list().scrollToPosition(list().adapter!!.itemCount - 1); list().adapter!!.itemCount == 5 }

        URL("${ReplacementServer.url}/attendance/pass?name=Karel%20Novosad").readText()
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.action_refresh))
        waitFor { list().scrollToPosition(4); a.shows("Karel Novosad", "3.C · at school now") }

        controller.recreate()
        waitFor { controller.get().shows("Jan Novák") && search()!!.query.toString() == "nov" }
        search()!!.setQuery("xyz", true)
        waitFor { controller.get().shows("No one found", "Search for a name to see who is at school") }
    }
}
