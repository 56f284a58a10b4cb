/*
 * Tests the Wi-Fi login screen against ReplacementServer. open starts the server, builds
 * MainActivity, picks the "Wi-Fi login" drawer item and waits for the state with no saved account.
 * Each test then fills the two fields and presses a button through click, and reads the outcome
 * through shows. Setting WifiPortalArea.form to false and stopping the server make the portal fail
 * in two different ways.
 */
package cz.selnebex.purkynka.wifilogin

import android.accounts.AccountManager
import android.support.v7.view.menu.MenuBuilder
import android.widget.TextView
import cz.selnebex.purkynka.MainActivity
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.server.ReplacementServer
import cz.selnebex.purkynka.server.WifiPortalArea
import cz.selnebex.purkynka.server.visibleTexts
import cz.selnebex.purkynka.server.waitFor
import cz.selnebex.purkynka.wifilogin.save.WifiLoginData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WifiLoginTest {

    private lateinit var main: MainActivity

    @Before
    fun open() {
        ReplacementServer.start()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.navigationView.menu as MenuBuilder
        menu.performItemAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Wi-Fi login" }, 0)
        assertTrue(shows("No saved account"))
    }

    /**
     * Polls with waitFor: 100 rounds of 20 ms looper time, so it gives false after about two
     * seconds if the text never shows.
     */
    private fun shows(text: String) = waitFor { text in visibleTexts(main.window.decorView) }

    // The form shows again once the loading of the last action has ended.
    private fun click(id: Int, user: String = "", pass: String = "") {
        assertTrue(shows("Log in"))
        // The default empty strings clear the fields, so a login without typed values has to use
        // the saved account.
        main.findViewById<TextView>(R.id.inUsername)!!.text = user
        main.findViewById<TextView>(R.id.inPassword)!!.text = pass
        main.findViewById<TextView>(id)!!.performClick()
    }

    @Test
    fun savedAccountIsStoredEncryptedShownAndRemoved() {
        click(R.id.butSave, "novak", "heslo123")
        assertTrue(shows("Saved account: novak"))
        // raw joins every stored preference value. It is also the failure message, so the stored
        // form shows up if the check fails.
        val raw = main.getSharedPreferences("WifiLoginData", 0).all.values.joinToString()
        assertTrue(raw, "novak" !in raw && "heslo123" !in raw)
        // Although the stored values don't contain them, the credentials come back in full for the
        // "Purkyňka" network.
        assertEquals("novak" to "heslo123", WifiLoginData.loginData.getCredentials("Purkyňka"))
        click(R.id.butRemove)
        assertTrue(shows("No saved account"))
        assertEquals(null, WifiLoginData.loginData.getCredentials("Purkyňka"))
    }

    @Test
    fun loginWithTypedOrSavedCredentialsCounts() {
        click(R.id.butLogin, "novak", "heslo123")
        assertTrue(shows("Logged in to the Wi-Fi") && shows("Logins: 1"))
        click(R.id.butSave, "novak", "heslo123")
        assertTrue(shows("Saved account: novak"))
        // Empty fields with a saved account still log in, which raises the count to 2.
        click(R.id.butLogin)
        assertTrue(shows("Logins: 2"))
    }

    @Test
    fun opensWithoutAnAccount() {
        // With the active account removed, open runs again and must still reach the state with no
        // saved account. It starts the server again and builds a second MainActivity.
        AccountManager.get(main).removeAccountExplicitly(ActiveAccountHolder(main).account)
        open()
    }

    @Test
    fun failedLoginsShowWhy() {
        // Empty fields and no saved account leave nothing to log in with.
        click(R.id.butLogin)
        assertTrue(shows("The login data could not be retrieved"))
        // The server page then lacks the login form.
        WifiPortalArea.form = false
        click(R.id.butLogin, "novak", "heslo123")
        assertTrue(shows("The Wi-Fi portal's login page was not found"))
        ReplacementServer.stop()
        click(R.id.butLogin, "novak", "heslo123")
        assertTrue(shows("The Wi-Fi login failed"))
        // None of the three failed attempts is counted.
        assertTrue(shows("Logins: 0"))
    }
}
