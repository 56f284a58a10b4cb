/*
 * Keeps each account's grades login in the shared preferences file "GradesLoginData" and hands the
 * credential work to a LoginDataExtension built over those preferences. Logging out removes the
 * account's credentials, then clears that account's GradesData. The private Getter and the
 * companion both return the companion's shared instance.
 */
package cz.selnebex.purkynka.grades.save

import android.content.Context
import android.content.SharedPreferences
import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.extension.LoginDataExtension
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.*

class GradesLoginData private constructor(context: Context) :
        PreferencesData<SharedPreferences>(context, SharedPreferencesProvider(context, "GradesLoginData", 0)) {

    val loginData = LoginDataExtension { preferences }

    fun isLoggedIn(accountId: String) = loginData.isLoggedIn(accountId)

    // orEmpty turns a missing username into an empty string, so callers never get null.
    fun getUsername(accountId: String) = loginData.getUsername(accountId).orEmpty()

    // Forgets the login and the grades it brought.
    fun logout(accountId: String) {
        loginData.removeCredentials(accountId)
        GradesData.instance.clear(accountId)
    }

    private class Getter : PreferencesGetterAbs<GradesLoginData>() {
        override fun get() = instance
    }

    companion object : PreferencesCompanionObject<GradesLoginData>("GradesLoginData", ::GradesLoginData, ::Getter)
}
