/*
 * Each id owns two keys, e.g. id a uses username_a and password_a, so many logins share one
 * preferences store; the accessor is asked for the preferences anew on every operation.
 */
package eu.solvator.utils.data.preferences.extension

import android.content.SharedPreferences

// Username and password per id, kept in the preferences that accessor gives.
class LoginDataExtension<out SP : SharedPreferences>(private val accessor: () -> SP) {

    fun save(id: String, username: String, password: String) =
            accessor().edit().putString(USERNAME + id, username).putString(PASSWORD + id, password).apply()

    fun getUsername(id: String): String? = accessor().getString(USERNAME + id, null)

    fun getCredentials(id: String): Pair<String, String>? {
        val preferences = accessor()
        // Returns null unless both entries exist, so a username saved without a password does not
        // count as logged in.
        return (preferences.getString(USERNAME + id, null) ?: return null) to (preferences.getString(PASSWORD + id, null) ?: return null)
    }

    fun removeCredentials(id: String) = accessor().edit().remove(USERNAME + id).remove(PASSWORD + id).apply()

    fun isLoggedIn(id: String) = getCredentials(id) != null

    private companion object {
        const val USERNAME = "username_"
        const val PASSWORD = "password_"
    }
}
