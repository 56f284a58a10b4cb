/*
 * Drives the lunch screens from start to end in Robolectric against ReplacementServer. Each test
 * starts the server, builds MainActivity, moves through its drawer items and asserts on the texts
 * shown in the window. Small helpers handle the actions: see polls until all given texts show,
 * click taps a text or its row, open fires a drawer item, and started builds the activity that the
 * main screen last launched. Between steps, tests edit the server's canteen JSON (accounts, days,
 * burza) to change what the next sync returns, and they stop the server to make requests fail.
 */
package cz.selnebex.purkynka.lunches

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.*
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.view.menu.MenuBuilder
import android.view.*
import android.widget.*
import cz.selnebex.purkynka.MainActivity
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.lunches.save.*
import cz.selnebex.purkynka.lunches.sync.*
import cz.selnebex.purkynka.lunches.ui.*
import cz.selnebex.purkynka.server.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers.*
import java.lang.reflect.Proxy
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/**
 * Formats the date n days from today with the pattern "d.M.", so day 7 of month 3 gives "7.3.".
 * This is the form the expected list rows, watcher texts and widget use.
 */
private fun shown(n: Long) = LocalDate.now().plusDays(n).format(DateTimeFormatter.ofPattern("d.M."))

@RunWith(RobolectricTestRunner::class)
class LunchesUiTest {

    private lateinit var screen: ActivityController<MainActivity>
    private val main get() = screen.get()
    // Each of these getters is read again on every use, so lunches returns the list as it stands
    // after the latest sync, not a copy taken when the test started.
    private val account get() = ActiveAccountHolder(main).account!!
    // The canteen JSON object for the "novak" account. A put on it changes what the next sync
    // sees, as swipeSyncsTheLunchList does with the credit.
    private val novak get() = canteen.getJSONObject("accounts").getJSONObject("novak")
    private val lunches get() = LunchesData.instance.getLunches(account.name)

    @Before
    fun launch() {
        // The server starts before the activity so that the first loads done by setup() (create,
        // start, resume) can reach it.
        ReplacementServer.start()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stop() = ReplacementServer.stop()

    // Passes only when every given text is visible at the same time within waitFor's limit of
    // about two seconds of looper time. The a parameter lets a test look inside an activity that
    // started from the main one.
    private fun see(vararg texts: String, a: Activity = main) = assertTrue(waitFor { visibleTexts(a.window.decorView).containsAll(texts.toList()) })

    // Takes the first shown text view whose trimmed text matches, and throws if none matches.
    // Buttons and compound buttons are clicked directly; any other view is taken to be a label, so
    // its parent row is clicked.
    private fun click(text: String, a: Activity = main) = textViews(a.window.decorView).first { it.text.trim() == text }.let {
        (if (it is Button || it is CompoundButton) it else it.parent as View).performClick()
    }

    // Fires the drawer item with this exact title as a tap would. first throws if no item has that
    // title.
    private fun open(title: String) = (main.navigationView.menu as MenuBuilder).let { m ->
        m.performItemAction((0 until m.size()).map(m::getItem).first { it.title == title }, 0)
    }

    private fun loggedIn() {
        // Saves the login and syncs straight through the data singletons, so the test starts on
        // filled screens without the login form. "heslo" is the password the server accepts;
        // loginAndLogout shows that "x" is rejected.
        LunchesLoginData.instance.login(account.name, "novak", "heslo")
        LunchesData.instance.sync(account.name)
    }

    // As Android resumes the lunch list once the screen that it opened closes.
    private fun back(a: Activity) = assertTrue(waitFor { a.isFinishing }).also { screen.pause().resume() }

    // nextStartedActivity hands over, and removes, the intent the main screen last started.
    // Robolectric does not launch that activity itself, so it is built and set up here from that
    // intent.
    private inline fun <reified T : Activity> started() = Robolectric.buildActivity(T::class.java, shadowOf(main).nextStartedActivity).setup().get()

    @Test
    fun loginAndLogout() {
        open("Lunches")
        see("Log in")
        fun login(password: String) {
            main.findViewById<EditText>(R.id.edtLunchesUsername)!!.setText("novak")
            main.findViewById<EditText>(R.id.edtLunchesPassword)!!.setText(password)
            click("Log in")
        }
        // A wrong password must leave the form in place with an error; only the right one reaches
        // the credit line.
        login("x")
        see("Wrong username or password", "Log in")
        login("heslo")
        see("Credit: 150,- Kč")
        shadowOf(main).clickMenuItem(R.id.action_lunches_logout)
        see("Log in")
        // After logout, the Burza screen must also ask for a login.
        open("Burza")
        see("Log in")
    }

    @Test
    fun swipeSyncsTheLunchList() {
        loggedIn()
        open("Lunches")
        see("Credit: 150,- Kč", "Svíčková na smetaně, knedlík", "2 lunches available")
        // Robolectric has no content service: this one keeps the sync status listeners.
        val observers = mutableListOf<ISyncStatusObserver>()
        // Stands in for the content service. addStatusChangeListener keeps its observer (args[1]).
        // Any other call, including the cancelSync below, only tries to remove its first argument
        // from the list and returns false.
        setStaticField(ContentResolver::class.java, "sContentService", Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IContentService::class.java)) { _, m, args ->
            if (m.name == "addStatusChangeListener") observers.add(args[1] as ISyncStatusObserver).let { null } else observers.remove(args[0]).let { false }
        })
        fun swipeAndSync() {
            // No touch gesture is simulated, so the swipe is replaced by calling the layout's
            // private refresh listener directly.
            getField<SwipeRefreshLayout.OnRefreshListener>(main.findViewById(R.id.solvator_refresh), "mListener").onRefresh()
            // The screen registers a status listener once it starts waiting for the sync. Waiting
            // for that listener makes sure the status change sent below reaches it.
            assertTrue(waitFor { observers.isNotEmpty() })
            // No sync framework runs here, so the adapter performs the sync on the test thread.
            LunchesSyncAdapter(main).onPerformSync(account, Bundle(), LunchesSync.AUTHORITY, null, SyncResult())
            ContentResolver.cancelSync(account, LunchesSync.AUTHORITY)
            // The list is copied first because a listener may remove itself while it is being
            // notified, as AppUtilsTest shows.
            observers.toList().forEach { it.onStatusChanged(0) }
        }
        try {
            novak.put("credit", 80)
            swipeAndSync()
            see("Credit: 80,- Kč")
            // With the server down, the next sync fails and the screen must offer Retry instead of
            // new data.
            ReplacementServer.stop()
            swipeAndSync()
            see("Lunches couldn't be synced", "Retry")
        } finally {
            // Clearing the field makes ContentResolver look up a real service again, so later
            // tests don't see this proxy.
            setStaticField(ContentResolver::class.java, "sContentService", null)
        }
    }

    @Test
    fun orderingFromTheDayScreen() {
        loggedIn()
        open("Lunches")
        see("Credit: 150,- Kč")
        // Tapping the row dated four days ahead opens that day's options screen.
        click(shown(4))
        val day = started<LunchOptionsGroupActivity>()
        click("Next", day)
        // Day four is the last day in the data, so Next finds no later lunch.
        see("No later lunch", a = day)
        click("Smažený sýr, hranolky", day)
        assertTrue(day.findViewById<View>(R.id.butLunchOrder)!!.isEnabled)
        click("Order", day)
        back(day)
        // Ordering lowers the credit from 150 to 82, and the list now shows the ordered meal.
        see("Credit: 82,- Kč", "Smažený sýr, hranolky", "Lunch 2")

        click(shown(3))
        val other = started<LunchOptionsGroupActivity>()
        click("Špagety s rajčatovou omáčkou", other)
        // With the server stopped, the order must fail with an error while the day screen stays
        // open.
        ReplacementServer.stop()
        click("Order", other)
        see("Can't reach the canteen", a = other)
        assertFalse(other.isFinishing)
    }

    @Test
    fun burzaLunchCanBeTaken() {
        loggedIn()
        open("Burza")
        see("Zeleninové rizoto", "2 pcs - lunch 2")
        (textViews(main.window.decorView).first { it.text == "Zeleninové rizoto" }.parent.parent as View).performClick()
        val burza = started<LunchBurzaActivity>()
        click("Take", burza)
        back(burza)
        see("1 pcs - lunch 2")
        // Taking the offer drops the pieces from 2 to 1 and records option 1 on the first day of
        // the account's lunches.
        assertEquals(1, lunches[0].orderedOption?.first)
    }

    @Test
    fun burzaWatcherTakesACheckedLunchOnceOffered() {
        loggedIn()
        // Shortens the watcher's check interval so that it repeats quickly within waitFor's limit.
        LunchesBurzaWatcher.interval = 50
        open("Burza watcher")
        see("Not watching")
        // put returns the same offer object, so the test can change its pieces again later. At 0
        // pieces the watcher has nothing to take yet.
        val offer = canteen.getJSONArray("burza").getJSONObject(0).put("pieces", 0)
        click("${shown(2)} Zeleninové rizoto")
        click("Watch")
        see("Watching the burza for 1 lunches")
        // The offer becomes available, and the next check must take it and order it.
        offer.put("pieces", 1)
        see("Taken from the burza: ${shown(2)} Zeleninové rizoto")
        assertEquals(1, lunches[0].orderedOption?.first)

        click("Watch")
        // A second tap on Watch followed by Stop must end watching and leave the watcher not
        // running.
        click("Stop")
        see("Not watching")
        assertFalse(LunchesBurzaWatcher.isRunning)
    }

    @Test
    @Config(qualifiers = "h2000dp") // room for all the cards
    fun dashboardShowsLowCreditAndChangedLunches() {
        // The credit is lowered before the first sync, so the data already shows the low credit.
        novak.put("credit", 80)
        loggedIn()
        // Renames the second lunch of the canteen's day(4) entry after the first sync, so the
        // second sync sees a change on that day.
        canteen.getJSONObject("days").getJSONArray(day(4)).getJSONObject(1).put("name", "Rybí prsty")
        LunchesData.instance.sync(account.name)
        see("80.00 Kč left", "Lunches on ${shown(4)} changed", "Hovězí guláš, chléb\nRybí prsty")
    }

    @Test
    fun widgetShowsTheNextDayWithItsOrderedLunch() {
        loggedIn()
        val widgets = shadowOf(AppWidgetManager.getInstance(main))
        // Robolectric creates a widget for the provider and returns the view it lays out from this
        // layout.
        val view = widgets.getViewFor(widgets.createWidget(LunchesWidgetProvider::class.java, R.layout.item_lunch_options_group_widget)) as ViewGroup
        // The expected children are the two-letter English weekday of the day two days ahead, that
        // date padded to 7 characters ("7.3." gets three leading spaces), the meal name and the
        // lunch label.
        assertEquals(listOf(LocalDate.now().plusDays(2).dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH).take(2), shown(2).padStart(7), "Svíčková na smetaně, knedlík", "Lunch 1"),
                (0 until view.childCount).map { (view.getChildAt(it) as TextView).text.toString() })
    }
}
