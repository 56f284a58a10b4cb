/*
 * Keeps each account's canteen login in its own shared preferences store, and checks new
 * credentials against the canteen before storing them. The companion provides the single instance,
 * and the private Getter returns that same instance. Logging out removes the stored credentials
 * and also asks LunchesData to remove the account's lunches.
 */
package cz.selnebex.purkynka.lunches.save

import android.content.Context
import android.content.SharedPreferences
import cz.selnebex.purkynka.lunches.sync.LunchesFetcher
import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.extension.LoginDataExtension
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.*

class LunchesLoginData private constructor(context: Context) :
        PreferencesData<SharedPreferences>(context, SharedPreferencesProvider(context, "LunchesLoginData", 0)) {

    private val loginData = LoginDataExtension { preferences }

    fun isLoggedIn(accountId: String) = loginData.isLoggedIn(accountId)

    fun getCredentials(accountId: String) = loginData.getCredentials(accountId)

    // Saves them once the canteen takes them, else throws WrongLoginDataException or IOException. Blocks.
    fun login(accountId: String, username: String, password: String) {
        LunchesFetcher.canteen("login", username to password)
        loginData.save(accountId, username, password)
    }

    fun logout(accountId: String) {
        // Removing only the credentials would leave the account's lunches in LunchesData, so both
        // are removed.
        loginData.removeCredentials(accountId)
        LunchesData.instance.remove(accountId)
    }

    private class Getter : PreferencesGetterAbs<LunchesLoginData>() {
        override fun get() = instance
    }

    companion object : PreferencesCompanionObject<LunchesLoginData>("LunchesLoginData", ::LunchesLoginData, ::Getter)
}
