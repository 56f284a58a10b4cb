package cz.selnebex.purkynka.grades.save

import android.content.Context
import android.content.SharedPreferences
import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.PreferencesCompanionObject
import eu.solvator.utils.data.preferences.support.PreferencesGetterAbs

class GradesLoginData private constructor(context: Context) : PreferencesData<SharedPreferences>(context,
        SharedPreferencesProvider(context, "cz.selnebex.purkynka.grades.login", Context.MODE_PRIVATE)) {

    fun isLoggedIn(accountId: String) = preferences.contains("user_$accountId")

    fun getUsername(accountId: String): String = preferences.getString("user_$accountId", "")!!

    fun getCredentials(accountId: String): Pair<String, String>? = if (!isLoggedIn(accountId)) null
    else getUsername(accountId) to preferences.getString("pass_$accountId", "")!!

    fun save(accountId: String, username: String, password: String) =
            preferences.edit().putString("user_$accountId", username).putString("pass_$accountId", password).commit()

    // Forgets the login and the grades it brought.
    fun logout(accountId: String) {
        preferences.edit().remove("user_$accountId").remove("pass_$accountId").commit()
        GradesData.instance.clear(accountId)
    }

    private class Getter : PreferencesGetterAbs<GradesLoginData>() {
        override fun get(): GradesLoginData = GradesLoginData.instance
    }

    companion object : PreferencesCompanionObject<GradesLoginData>("GradesLoginData", ::GradesLoginData, ::Getter)
}
