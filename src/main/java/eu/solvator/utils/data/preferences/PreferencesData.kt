package eu.solvator.utils.data.preferences

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.data.preferences.provider.ISharedPreferencesProvider

/**
 * Base for one preference store; every change is broadcast locally under changedAction once that
 * is set.
 */
abstract class PreferencesData<SP : SharedPreferences>(context: Context, provider: ISharedPreferencesProvider<SP>) {

    /**
     * Read once at construction; accessors and extensions all share this one instance.
     */
    val preferences: SP = provider.getSharedPreferences()

    // Handed to extensions such as LoginDataExtension.
    fun preferencesAccessor(): () -> SP = { preferences }

    // Set by PreferencesCompanionObject to its getter's action.
    internal var changedAction: String? = null

    // SharedPreferences hold their listeners weakly, so this one is kept here.
    private val changeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        changedAction?.let { LocalBroadcast.sendBroadcast(Intent(it)) }
    }

    init {
        // LocalBroadcast must be ready before the listener can fire on the first change.
        LocalBroadcast.initialize(context)
        preferences.registerOnSharedPreferenceChangeListener(changeListener)
    }
}
