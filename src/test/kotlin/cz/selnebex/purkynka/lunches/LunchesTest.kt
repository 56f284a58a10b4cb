/*
 * Tests the canteen account flow below the UI: storing login data, the sync adapter and the
 * results it reports, change notifications, and ordering. Each test sets up the notification and
 * lunch stores and creates the app account if none exists. It then runs against the replacement
 * server, whose canteen JSON the tests edit directly to change menus, passwords and credit. The
 * server is stopped after each test.
 */
package cz.selnebex.purkynka.lunches

import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import cz.selnebex.purkynka.account.AccountsManager
import cz.selnebex.purkynka.account.notify.AccountNotifyGroup
import cz.selnebex.purkynka.exceptions.WrongLoginDataException
import cz.selnebex.purkynka.lunches.notify.LunchesChangesNotifier
import cz.selnebex.purkynka.lunches.save.LunchesData
import cz.selnebex.purkynka.lunches.save.LunchesLoginData
import cz.selnebex.purkynka.lunches.sync.*
import cz.selnebex.purkynka.server.ReplacementServer
import cz.selnebex.purkynka.server.canteen
import cz.selnebex.purkynka.server.day
import eu.solvator.utils.notifications.manager.NotificationManager
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LunchesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the account is read only after setUp has created it.
     */
    private val account by lazy { AccountsManager.getAccounts(context).first() }
    private val data get() = LunchesData.instance
    /**
     * Getters read the server's live canteen data each time, so edits reach the next request.
     */
    private val novak get() = canteen.getJSONObject("accounts").getJSONObject("novak")

    @Before
    fun setUp() {
        ReplacementServer.start()
        NotificationManager.initialize(context)
        LunchesData.initialize(context)
        LunchesLoginData.initialize(context)
        AccountsManager.createAccountIfNone(context)
    }

    @After
    fun tearDown() = ReplacementServer.stop()

    private fun login() = LunchesLoginData.instance.login(account.name, "novak", "heslo")

    @Test
    fun loginSavesOnlyAcceptedCredentials() {
        // A rejected password must throw and leave the account logged out.
        assertThrows(WrongLoginDataException::class.java) { LunchesLoginData.instance.login(account.name, "novak", "x") }
        assertFalse(LunchesLoginData.instance.isLoggedIn(account.name))
        login()
        assertTrue(LunchesLoginData.instance.isLoggedIn(account.name))
    }

    @Test
    fun syncStoresLunchesAndReportsChangesAndFailures() {
        login()
        // Runs one sync through the adapter and returns its SyncResult so the stats can be
        // checked.
        fun sync() = SyncResult().also { LunchesSyncAdapter(context).onPerformSync(account, Bundle(), LunchesSync.AUTHORITY, null, it) }
        sync()
        assertEquals(LunchesData.SyncResult.SUCCESS, data.getSyncResult(account.name))
        assertEquals(150f, data.getCredit(account.name))
        // Only the first of the three days has an order, with option 0.
        assertEquals(listOf(0, null, null), data.getLunches(account.name).map { it.orderedOption?.first })

        // Renames one option on the server; the next sync must report exactly that change in a
        // notification.
        canteen.getJSONObject("days").getJSONArray(day(4)).getJSONObject(1).put("name", "Rybí prsty")
        sync()
        val changes = NotificationManager.getNotifications(AccountNotifyGroup.idFor(account.name), LunchesChangesNotifier.CHANNEL)
        assertEquals(listOf("Rybí prsty"), changes.values.map { LunchesChangesNotifier.parseGroup(it)!!.options!![1].name })

        novak.put("password", "nove")
        // A changed server password counts as one auth exception and sets FAIL_LOGIN; with the
        // server stopped, a sync counts one IO exception and sets FAIL_CONNECTION.
        assertEquals(1L, sync().stats.numAuthExceptions)
        assertEquals(LunchesData.SyncResult.FAIL_LOGIN, data.getSyncResult(account.name))
        ReplacementServer.stop()
        assertEquals(1L, sync().stats.numIoExceptions)
        assertEquals(LunchesData.SyncResult.FAIL_CONNECTION, data.getSyncResult(account.name))
    }

    @Test
    fun orderLowersCreditAndNeedsEnoughOfIt() {
        login()
        data.sync(account.name)
        // Orders option 1 on the second day; the credit drops and the order is stored without a
        // separate sync.
        LunchOrderer.order(context, data.getLunches(account.name)[1].options!![1], 1)
        assertEquals(82f, data.getCredit(account.name))
        assertEquals(1, data.getLunches(account.name)[1].orderedOption?.first)

        novak.put("credit", 10)
        // With the credit lowered on the server, the order fails with IllegalStateException; the
        // next sync shows the new credit and no order for that day.
        assertThrows(IllegalStateException::class.java) { LunchOrderer.order(context, data.getLunches(account.name)[2].options!![0], 0) }
        data.sync(account.name)
        assertEquals(10f, data.getCredit(account.name))
        assertNull(data.getLunches(account.name)[2].orderedOption)
    }
}
