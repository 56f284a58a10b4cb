package cz.selnebex.purkynka.lunches

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.*
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.view.menu.MenuBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cz.selnebex.purkynka.MainActivity
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.lunches.save.*
import cz.selnebex.purkynka.lunches.sync.*
import cz.selnebex.purkynka.lunches.ui.*
import cz.selnebex.purkynka.server.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.*
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class LunchesUiTest {

    private lateinit var main: MainActivity
    private val account get() = main.run { cz.selnebex.purkynka.account.ActiveAccountHolder(this).account!! }
    private val novak get() = canteen.getJSONObject("accounts").getJSONObject("novak")

    @Before
    fun launch() {
        LunchesFetcher.baseUrl = ReplacementServer.start()
        LunchesFetcher.imagesUrl = ReplacementServer.url
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() = ReplacementServer.stop()

    private fun texts(a: Activity = main) = visibleTexts(a.window.decorView)

    private fun view(text: String, a: Activity = main) = textViews(a.window.decorView).first { it.text.trim() == text }

    private fun open(title: String) = (main.navigationView.menu as MenuBuilder).let { m ->
        m.performItemAction((0 until m.size()).map(m::getItem).first { it.title == title }, 0)
    }

    private fun loggedIn() {
        LunchesLoginData.instance.login(account.name, "novak", "heslo")
        LunchesData.instance.sync(account.name)
    }

    private inline fun <reified T : Activity> started() = Robolectric.buildActivity(T::class.java, shadowOf(main).nextStartedActivity).setup().get()

    @Test
    fun loginAndLogout() {
        open("Lunches")
        fun login(password: String) {
            main.findViewById<EditText>(R.id.edtLunchesUsername)!!.setText("novak")
            main.findViewById<EditText>(R.id.edtLunchesPassword)!!.setText(password)
            view("Log in").performClick()
        }
        login("x")
        assertTrue(waitFor { texts().containsAll(listOf("Wrong username or password", "Log in")) })
        login("heslo")
        assertTrue(waitFor { "Credit: 150,- Kč" in texts() })
        shadowOf(main).clickMenuItem(R.id.action_lunches_logout)
        assertTrue(waitFor { "Log in" in texts() })
        open("Burza")
        assertTrue(waitFor { "Log in" in texts() })
    }

    @Test
    fun swipeSyncsTheLunchList() {
        loggedIn()
        open("Lunches")
        assertTrue(waitFor { texts().containsAll(listOf("Credit: 150,- Kč", "Svíčková na smetaně, knedlík")) && texts().count { it == "2 lunches available" } == 2 })
        // Robolectric has no content service: this one keeps the sync status listeners.
        val observers = mutableListOf<ISyncStatusObserver>()
        setStaticField(ContentResolver::class.java, "sContentService", Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IContentService::class.java)) { _, m, args ->
            if (m.name == "addStatusChangeListener") observers.add(args[1] as ISyncStatusObserver).let { null } else observers.remove(args[0]).let { false }
        })
        fun swipeAndSync() {
            getField<SwipeRefreshLayout.OnRefreshListener>(main.findViewById(R.id.solvator_refresh), "mListener").onRefresh()
            assertTrue(waitFor { observers.isNotEmpty() })
            LunchesSyncAdapter(main).onPerformSync(account, Bundle(), LunchesSync.AUTHORITY, null, SyncResult())
            ContentResolver.cancelSync(account, LunchesSync.AUTHORITY)
            observers.toList().forEach { it.onStatusChanged(0) }
        }
        try {
            novak.put("credit", 80)
            swipeAndSync()
            assertTrue(waitFor { "Credit: 80,- Kč" in texts() })
            ReplacementServer.stop()
            swipeAndSync()
            assertTrue(waitFor { texts().containsAll(listOf("Lunches couldn't be synced", "Retry")) })
        } finally {
            setStaticField(ContentResolver::class.java, "sContentService", null)
        }
    }

    @Test
    fun orderingFromTheDayScreen() {
        loggedIn()
        open("Lunches")
        assertTrue(waitFor { "Credit: 150,- Kč" in texts() })
        (view("16.12.").parent as View).performClick()
        val day = started<LunchOptionsGroupActivity>()
        view("Next", day).performClick()
        assertTrue(waitFor { "No later lunch" in texts(day) })
        view("Smažený sýr, hranolky", day).performClick()
        assertTrue(day.findViewById<View>(R.id.butLunchOrder)!!.isEnabled)
        view("Order", day).performClick()
        assertTrue(waitFor { day.isFinishing && texts().containsAll(listOf("Credit: 82,- Kč", "Smažený sýr, hranolky", "Lunch 2")) })

        (view("15.12.").parent as View).performClick()
        val other = started<LunchOptionsGroupActivity>()
        view("Špagety s rajčatovou omáčkou", other).performClick()
        ReplacementServer.stop()
        view("Order", other).performClick()
        assertTrue(waitFor { "Can't reach the canteen" in texts(other) && !other.isFinishing })
    }

    @Test
    fun burzaLunchCanBeTaken() {
        loggedIn()
        open("Burza")
        assertTrue(waitFor { "2 pcs - lunch 2" in texts() })
        (view("Zeleninové rizoto").parent.parent as View).performClick()
        val burza = started<LunchBurzaActivity>()
        view("Take", burza).performClick()
        assertTrue(waitFor { burza.isFinishing })
        open("Burza")
        assertTrue(waitFor { "1 pcs - lunch 2" in texts() })
        assertEquals(1, LunchesData.instance.getLunches(account.name)[0].orderedOption?.first)
    }

    @Test
    fun burzaWatcherTakesACheckedLunchOnceOffered() {
        loggedIn()
        LunchesBurzaWatcher.interval = 50
        open("Burza watcher")
        assertTrue(waitFor { "Not watching" in texts() })
        view("16.12. Hovězí guláš, chléb").performClick()
        view("Watch").performClick()
        assertTrue(waitFor { "Watching the burza for 1 lunches" in texts() })
        canteen.getJSONArray("burza").put(JSONObject().put("date", "2026-12-16").put("index", 0).put("pieces", 1))
        assertTrue(waitFor { "Taken from the burza: 16.12. Hovězí guláš, chléb" in texts() })
        assertEquals(0, LunchesData.instance.getLunches(account.name)[2].orderedOption?.first)

        view("15.12. Kuřecí řízek, bramborová kaše").performClick()
        view("Watch").performClick()
        assertTrue(waitFor { "Watching the burza for 1 lunches" in texts() })
        view("Stop").performClick()
        assertTrue(waitFor { "Not watching" in texts() && !LunchesBurzaWatcher.isRunning })
    }

    @Test
    fun dashboardShowsLowCreditAndChangedLunches() {
        novak.put("credit", 80)
        loggedIn()
        canteen.getJSONObject("days").getJSONArray("2026-12-16").getJSONObject(1).put("name", "Rybí prsty")
        LunchesData.instance.sync(account.name)
        assertTrue(waitFor { texts().containsAll(listOf("80.00 Kč left", "Lunches on 16.12. changed", "Hovězí guláš, chléb\nRybí prsty")) })
    }

    @Test
    fun widgetShowsTheNextDayWithItsOrderedLunch() {
        loggedIn()
        val widgets = shadowOf(AppWidgetManager.getInstance(main))
        val view = widgets.getViewFor(widgets.createWidget(LunchesWidgetProvider::class.java, R.layout.item_lunch_options_group_widget)) as ViewGroup
        assertEquals(listOf("Mo", " 14.12.", "Svíčková na smetaně, knedlík", "Lunch 1"),
                (0 until view.childCount).map { (view.getChildAt(it) as TextView).text.toString() })
    }
}
