/*
 * Counts Wi-Fi logins per account in its own preferences store, keyed by the account id. An
 * unknown id counts as 0.
 */
package cz.selnebex.purkynka.wifilogin.save

import android.content.Context
import android.content.SharedPreferences
import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.PreferencesCompanionObject
import eu.solvator.utils.data.preferences.support.PreferencesGetterAbs

class WifiData private constructor(context: Context) :
        PreferencesData<SharedPreferences>(context, SharedPreferencesProvider(context, "WifiData", 0)) {

    fun getLoginCount(id: String) = preferences.getInt(id, 0)

    /**
     * Synchronized, so two logins on this instance cannot both read the old count and write the
     * same value. commit writes at once and returns whether the write succeeded.
     */
    @Synchronized
    fun countLogin(id: String) = preferences.edit().putInt(id, getLoginCount(id) + 1).commit()

    private class Getter : PreferencesGetterAbs<WifiData>() {
        override fun get(): WifiData = WifiData.instance
    }

    companion object : PreferencesCompanionObject<WifiData>("WifiData", ::WifiData, ::Getter)
}
