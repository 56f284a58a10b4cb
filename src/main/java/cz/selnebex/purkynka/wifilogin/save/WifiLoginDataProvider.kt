package cz.selnebex.purkynka.wifilogin.save

import android.content.SharedPreferences

import eu.solvator.utils.data.preferences.provider.ISharedPreferencesProvider
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.provider.SecurePreferencesProvider
import eu.solvator.utils.data.preferences.support.SecurePreferences
import eu.solvator.utils.data.preferences.support.VersionedContentProviderPreferences

/**
 * Poskytne data uložené v [cz.selnebex.purkynka.wifilogin.save.WifiLoginData].
 */
class WifiLoginDataProvider : VersionedContentProviderPreferences<SecurePreferences<SharedPreferences>>(
        "cz.selnebex.purkynka.wifilogin.login", 0
) {

    /**
     * The authority passed to the superclass matches the one WifiLoginData hands to its
     * ContentProviderPreferencesProvider; both strings must stay identical.
     */
    override fun onPreparePreferencesProvider(): ISharedPreferencesProvider<SecurePreferences<SharedPreferences>> =
            SecurePreferencesProvider(SharedPreferencesProvider(context!!, "WifiLoginData", 0))

    /**
     * Delegating keeps the migration steps in WifiLoginData.
     */
    override fun onUpgrade(editor: SharedPreferences.Editor, from: Int, to: Int) =
            WifiLoginData.onUpgrade(editor, from, to)

}
