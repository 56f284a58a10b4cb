/*
 * Robolectric tests of the grades screen against the replacement server. They cover the login form
 * with a wrong and a right password, showing the current semester's grades, refreshing to pick up
 * a grade added on the server, and the change notification it posts. They also check that logging
 * out clears the stored grades and notifications, and that the dashboard's cards follow the login.
 * The expected grade strings depend on whether the current semester is the first.
 */
package cz.selnebex.purkynka.grades

import android.support.v7.view.menu.MenuBuilder
import android.view.View
import android.widget.TextView
import cz.selnebex.purkynka.MainActivity
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.account.notify.AccountNotifyGroup
import cz.selnebex.purkynka.grades.data.Grade
import cz.selnebex.purkynka.grades.data.Semester
import cz.selnebex.purkynka.grades.notify.GradesChangesNotifyChannel
import cz.selnebex.purkynka.grades.save.GradesData
import cz.selnebex.purkynka.server.GradesServer
import cz.selnebex.purkynka.server.ReplacementServer
import cz.selnebex.purkynka.server.textViews
import cz.selnebex.purkynka.server.visibleTexts
import cz.selnebex.purkynka.server.waitFor
import eu.solvator.utils.notifications.manager.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GradesTest {

    private lateinit var main: MainActivity
    /**
     * Read once per test instance from Semester.AUTO; the expected grade rows differ between the
     * two semesters.
     */
    private val first = Semester.AUTO.get() == Semester.FIRST

    @Before
    fun launch() {
        ReplacementServer.start()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun texts() = visibleTexts(main.window.decorView)

    private fun open(title: String) = (main.navigationView.menu as MenuBuilder).let { menu ->
        menu.performItemAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }, 0)
    }

    /**
     * Clicks the first TextView whose text equals the given string exactly, and throws if none is
     * shown.
     */
    private fun click(text: String) = textViews(main.window.decorView).first { it.text.toString() == text }.performClick()

    private fun login(password: String) {
        // Waits for the form both on first opening and after a rejected attempt left it on screen.
        assertTrue(waitFor { "Log in" in texts() })
        main.findViewById<TextView>(R.id.editGradesUsername)!!.text = "novak"
        main.findViewById<TextView>(R.id.editGradesPassword)!!.text = password
        click("Log in")
    }

    @Test
    fun loginShowsCurrentSemesterAndLogoutReturnsToForm() {
        open("Grades")
        login("wrong")
        assertTrue(waitFor { "Wrong username or password" in texts() })
        login("tajne")
        assertTrue(waitFor { "Physics" in texts() })
        // The current semester's grade line as the screen formats it, with values separated by two
        // spaces.
        assertTrue((if (first) "1  2" else "3") in texts())

        val accountId = ActiveAccountHolder(main).accountId!!
        // Posts a change notification by hand, so the test can check that logging out removes it
        // along with the stored grades.
        GradesChangesNotifyChannel.post(main, accountId, listOf(Grade("Physics", 5, "Forces", "2026-11-20")))
        click("Log out")
        assertTrue(waitFor { "Log in" in texts() })
        assertTrue(GradesData.instance.getGrades(accountId).isEmpty())
        assertTrue(NotificationManager.getNotifications(AccountNotifyGroup.idFor(accountId), GradesChangesNotifyChannel.ID).isEmpty())
    }

    @Test
    fun refreshShowsNewGradeNotifiesAndDashboardShowsIt() {
        open("Grades")
        login("tajne")
        assertTrue(waitFor { "Physics" in texts() })
        // Adds a grade to the server's current semester; the refresh must append it to that
        // semester's line and post exactly one notification.
        GradesServer.addGrade("novak", Semester.AUTO.get().value, "Mathematics", 5, "Limits", "2026-12-10")
        click("Refresh")
        assertTrue(waitFor { (if (first) "1  2  5" else "3  5") in texts() })
        val notification = NotificationManager.getNotifications(
                AccountNotifyGroup.idFor(ActiveAccountHolder(main).accountId!!), GradesChangesNotifyChannel.ID).values.single()
        // The single notification must carry the new grade's value.
        assertEquals(5, GradesChangesNotifyChannel.readDataGrade(notification)!!.value)
        open("Dashboard")
        assertTrue(waitFor { "Bad grade 5: Mathematics" in texts() })
    }

    @Test
    fun dashboardLoginCardOpensGradesThenBadAverageShows() {
        assertTrue(waitFor { "Log in to see your grades" in texts() })
        (textViews(main.window.decorView).first { it.text.toString() == "Log in to see your grades" }.parent as View).performClick()
        login("tajne")
        assertTrue(waitFor { "Physics" in texts() })
        open("Dashboard")
        // After login, the dashboard shows a bad-average card in place of the login card.
        assertTrue(waitFor { "Bad average: Physics" in texts() })
        assertFalse("Log in to see your grades" in texts())
    }
}
