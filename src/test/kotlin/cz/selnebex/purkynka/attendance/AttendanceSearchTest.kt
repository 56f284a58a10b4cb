/*
 * Runs one Robolectric scenario of the attendance search against the replacement server. A query
 * loads its pages until no loading row remains. A person changed on the server appears after a
 * menu refresh. The query and its results survive activity recreation. A second search started
 * while the first still loads leaves only the empty result.
 */
package cz.selnebex.purkynka.attendance

import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.RecyclerView
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cz.selnebex.purkynka.MainActivity
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.server.ReplacementServer
import cz.selnebex.purkynka.server.visibleTexts
import cz.selnebex.purkynka.server.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AttendanceSearchTest {

    @Test
    fun searchPagesRefreshAndRecreate() {
        ReplacementServer.start()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val menu = controller.get().navigationView.menu as MenuBuilder
        menu.performItemAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Attendance" }, 0)
        fun shows(vararg texts: String) = visibleTexts(controller.get().window.decorView).containsAll(texts.toList())
        // Views are looked up again on every call, because recreation replaces the activity and
        // all its views.
        val field = { controller.get().findViewById<TextView>(R.id.search_src_text) }
        val list = { controller.get().findViewById<RecyclerView>(R.id.solvator_recycler)!! }
        val search = { query: String -> field()!!.run { text = query; onEditorAction(EditorInfo.IME_ACTION_SEARCH) } }
        assertTrue(waitFor { field() != null })

        search("nov")
        assertTrue(waitFor { shows("Jan Novák", "2.A · at school now", "Eva Nováková") })
        // no loading row stays after the last page
        assertTrue(waitFor { list().scrollToPosition(list().adapter!!.itemCount - 1); list().adapter!!.itemCount == 5 })

        // Changes the server's attendance state for a name over HTTP, so the refresh has something
        // new to load.
        URL("${ReplacementServer.url}/attendance/pass?name=Karel%20Novosad").readText()
        controller.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.action_refresh))
        // Scrolls to the fifth row on every poll so that row is bound and its texts become
        // visible.
        assertTrue(waitFor { list().scrollToPosition(4); shows("Karel Novosad", "3.C · at school now") })

        controller.recreate()
        assertTrue(waitFor { shows("nov", "Jan Novák") })
        // the second search starts while the first still loads
        search("nov")
        search("xyz")
        assertTrue(waitFor { shows("No one found", "Search for a name to see who is at school") })
    }
}
