/*
 * End-to-end Robolectric tests of the main activity. Before each test they start the replacement
 * server and a fresh activity, then drive the UI through the navigation menu and view clicks. They
 * poll with waitFor until the visible texts or the stored update, feedback and notification data
 * reach the expected state. The helpers read every visible text under the window's decor view and
 * run menu entries by title through MenuBuilder.
 */
package cz.selnebex.purkynka

import android.content.Intent
import android.os.Looper
import android.support.v7.view.menu.MenuBuilder
import android.view.View
import cz.selnebex.purkynka.dashboard.DashboardFragment
import cz.selnebex.purkynka.debug.DebugActivity
import cz.selnebex.purkynka.feedback.save.FeedbackData
import cz.selnebex.purkynka.server.ReplacementServer
import cz.selnebex.purkynka.server.UpdateArea
import cz.selnebex.purkynka.server.textViews
import cz.selnebex.purkynka.server.visibleTexts
import cz.selnebex.purkynka.server.waitFor
import cz.selnebex.purkynka.update.notify.VersionChangeNotifications
import cz.selnebex.purkynka.update.save.UpdateData
import eu.solvator.java.utils.log.Log
import eu.solvator.utils.notifications.manager.NotificationManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private lateinit var main: MainActivity

    @Before
    fun launch() {
        // The server starts before the activity, so any request made during setup already finds
        // it.
        ReplacementServer.start()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun texts() = visibleTexts(main.window.decorView)

    private fun menuItems() = (main.navigationView.menu as MenuBuilder).let { m -> (0 until m.size()).map { m.getItem(it) } }

    /**
     * Triggers the first item with exactly this title as a tap would; an unknown title throws
     * NoSuchElementException.
     */
    private fun open(title: String) = (main.navigationView.menu as MenuBuilder).performItemAction(menuItems().first { it.title == title }, 0)

    @Test
    fun startOpensDashboardThenEachDrawerEntryItsScreen() {
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.solvator_content) is DashboardFragment)
        menuItems().forEach {
            open(it.title.toString())
            // Runs the pending main-looper tasks so the fragment transaction and the checked state
            // settle before the assertion.
            shadowOf(Looper.getMainLooper()).idle()
            // An entry passes if it became the checked item or started another activity instead;
            // the title labels any failure.
            assertTrue(it.title.toString(), it.isChecked || shadowOf(main).nextStartedActivity != null)
        }
    }

    @Test
    fun updateCheckShowsOnlyNewerVersion() {
        assertTrue(waitFor { "Version 1.6 (7) can be installed." in texts() })
        // The server now reports an older version; after switching to the dashboard again, the
        // stored available code must follow and the newer-version text must be gone.
        UpdateArea.newest = JSONObject().put("code", 6).put("name", "1.5")
        main.switchFragment(DashboardFragment::class.java)
        assertTrue(waitFor { UpdateData.instance.available().code == 6 && "Version 1.6 (7) can be installed." !in texts() })
    }

    @Test
    fun debugFakesUpdateFetchAndVersionChanges() {
        open("Debug")
        val debug = Robolectric.buildActivity(DebugActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The button appears only once the debug activity's content is in place, so the test polls
        // for it before clicking.
        waitFor { debug.findViewById<View>(R.id.butFakeUpdateFetch) != null }
        debug.findViewById<View>(R.id.butFakeUpdateFetch)!!.performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Update fetch: Available(code=7, name=1.6)" })
        debug.findViewById<View>(R.id.butFakeVersionChanges)!!.performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Version changes posted" })
        // Exactly one version-change notification must exist in that group and channel after the
        // fake.
        assertEquals(1, NotificationManager.getNotifications(VersionChangeNotifications.GROUP, VersionChangeNotifications.CHANNEL).size)
        assertEquals(6, UpdateData.instance.lastKnownVersion)
        assertTrue(waitFor { "What's new in 1.5 (6)" in texts() })
    }

    @Test
    fun loggedErrorShowsFeedbackCardThatMailsTheReport() {
        // A logged error alone must make the feedback card appear.
        Log.e("Sync", "broken")
        assertTrue(waitFor { "Something went wrong" in texts() })
        (textViews(main.window.decorView).first { it.text == "Something went wrong" }.parent as View).performClick()
        // The card click starts a wrapping intent whose EXTRA_INTENT is the mail: SENDTO, with the
        // log tag and message joined by a newline.
        val mail = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Sync\nbroken"))
        // Sending the report turns feedback off, and the card then disappears.
        assertFalse(FeedbackData.instance.isFeedbackEnabled)
        assertTrue(waitFor { "Something went wrong" !in texts() })
    }

    @Test
    fun appIconClickGrowsTurnsAndSettles() {
        val icon = main.navigationView.getHeaderView(0)
        val seen = mutableListOf<Pair<Float, Float>>()
        // Records scale and rotation on every animation frame, since only the values in between
        // show the grow-and-turn.
        icon.animate().setUpdateListener { seen += icon.scaleX to icon.rotation }
        icon.performClick()
        // Idling the main looper for two seconds lets the whole animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(seen.any { (scale, rotation) -> scale > 1.2f && rotation > 300f })
        // Once settled, the icon must be back at scale 1 and rotation 0.
        assertEquals(1f to 0f, icon.scaleX to icon.rotation)
    }
}
