package cz.selnebex.purkynka.grades

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.AccountsManager
import cz.selnebex.purkynka.account.notify.AccountNotifyGroup
import cz.selnebex.purkynka.grades.notify.GradesChangesNotifyChannel
import cz.selnebex.purkynka.grades.data.Semester
import cz.selnebex.purkynka.grades.load.GradesFetcher
import cz.selnebex.purkynka.grades.save.GradesData
import cz.selnebex.purkynka.grades.save.GradesLoginData
import cz.selnebex.purkynka.grades.save.GradesPreferences
import cz.selnebex.purkynka.server.GradesServer
import cz.selnebex.purkynka.server.ReplacementServer
import eu.solvator.utils.notifications.manager.NotificationManager
import eu.solvator.utils.ui.activity.navigation.NavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GradesTest {

    private lateinit var activity: NavigationActivity

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        AccountsManager.createAccountIfNone(app)
        NotificationManager.initialize(app)
        GradesData.initialize(app)
        GradesLoginData.initialize(app)
        GradesPreferences.initialize(app)
        GradesFetcher.baseUrl = ReplacementServer.start()
        activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        activity.addEntry(R.string.grades_title, null, GradesFragment::class.java)
    }

    @After
    fun stop() = ReplacementServer.stop()

    private fun open(title: String) {
        val menu = activity.navigationView.menu
        menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }.itemId, 0)
        idle()
    }

    private fun texts(view: View = activity.window.decorView): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (!until() && System.currentTimeMillis() < end)
    }

    private fun click(text: String) = activity.findViewById<View>(android.R.id.content)!!.let { root ->
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        find(root)!!.performClick()
    }

    private fun login(password: String) {
        activity.findViewById<TextView>(R.id.editGradesUsername)!!.text = "novak"
        activity.findViewById<TextView>(R.id.editGradesPassword)!!.text = password
        click("Log in")
    }

    @Test
    fun loginShowsGradesAndLogoutReturnsToForm() {
        open("Grades")
        login("wrong")
        idle { "Wrong username or password" in texts() }
        assertTrue("Log in" in texts())

        login("tajne")
        idle { "Physics" in texts() }
        assertTrue((if (Semester.AUTO.get() == Semester.FIRST) "1  2" else "3") in texts())
        assertTrue("novak" in texts())

        click("Log out")
        idle { "Log in" in texts() }
        assertFalse("Physics" in texts())
    }

    @Test
    fun refreshShowsNewGradeAndNotifiesIt() {
        open("Grades")
        login("tajne")
        idle { "Physics" in texts() }
        val semester = Semester.AUTO.get().value
        GradesServer.addGrade("novak", semester, "Mathematics", 5, "Limits", "2026-12-10")
        click("Refresh")
        idle { texts().any { it.endsWith("  5") } }
        assertTrue(texts().any { it.endsWith("  5") })
        val notifications = NotificationManager.getNotifications(AccountNotifyGroup.idFor("Purkyňka"), GradesChangesNotifyChannel.ID)
        assertEquals(5, GradesChangesNotifyChannel.readDataGrade(notifications.values.single())!!.value)
    }
}
