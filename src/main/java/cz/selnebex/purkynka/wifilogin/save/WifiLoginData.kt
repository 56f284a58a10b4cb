/*
 * Stores Wi-Fi login data behind a content provider reached through the
 * "cz.selnebex.purkynka.wifilogin.login" authority. Login data is exposed as a lazily built
 * extension on the single instance, and the companion forwards to it. The companion is given the
 * "WifiLoginData" name, the private constructor and a Getter.
 */
package cz.selnebex.purkynka.wifilogin.save

import android.content.Context
import android.content.SharedPreferences

import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.extension.LoginDataExtension
import eu.solvator.utils.data.preferences.provider.ContentProviderPreferencesProvider
import eu.solvator.utils.data.preferences.support.ContentProviderSharedPreferences
import eu.solvator.utils.data.preferences.support.PreferencesCompanionObject
import eu.solvator.utils.data.preferences.support.PreferencesGetterAbs

/**
 * Uložiště údajů pro "Wifi Login" funkce.
 */
class WifiLoginData private constructor(context: Context) :
        PreferencesData<ContentProviderSharedPreferences>(context,
                ContentProviderPreferencesProvider(context, "cz.selnebex.purkynka.wifilogin.login")) {

    /**
     * Built on first access from preferencesAccessor(), then reused for this instance.
     */
    val loginData by lazy { LoginDataExtension<ContentProviderSharedPreferences>(preferencesAccessor()) }

    private class Getter : PreferencesGetterAbs<WifiLoginData>() {
        /**
         * Resolves to the companion's shared instance.
         */
        override fun get(): WifiLoginData = WifiLoginData.instance
    }

    companion object : PreferencesCompanionObject<WifiLoginData>("WifiLoginData", ::WifiLoginData, ::Getter) {

        /**
         * Lets callers write WifiLoginData.loginData without fetching the instance themselves.
         */
        val loginData: LoginDataExtension<ContentProviderSharedPreferences>
            get() = instance.loginData

        /**
         * WifiLoginDataProvider.onUpgrade passes its editor and from/to versions here.
         */
        internal fun onUpgrade(editor: SharedPreferences.Editor, from: Int, to: Int) { }

    }

}
