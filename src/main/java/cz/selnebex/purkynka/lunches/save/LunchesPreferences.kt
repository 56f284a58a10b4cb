/*
 * Holds the lunch module's settings in a shared preferences store, reached through one companion
 * instance. Only the enabled flag is read here. A key that was never stored reads as enabled.
 */
package cz.selnebex.purkynka.lunches.save

import android.content.Context
import android.content.SharedPreferences
import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.*

class LunchesPreferences private constructor(context: Context) :
        PreferencesData<SharedPreferences>(context, SharedPreferencesProvider(context, "LunchesPreferences", 0)) {

    val isEnabled get() = preferences.getBoolean("enabled", true)

    private class Getter : PreferencesGetterAbs<LunchesPreferences>() {
        override fun get() = instance
    }

    companion object : PreferencesCompanionObject<LunchesPreferences>("LunchesPreferences", ::LunchesPreferences, ::Getter)
}
