/*
 * Opens the platform's named preferences file with the given mode; the platform caches it per
 * name, so repeated calls share one instance.
 */
package eu.solvator.utils.data.preferences.provider

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesProvider(private val context: Context, private val name: String, private val mode: Int)
    : ISharedPreferencesProvider<SharedPreferences> {

    override fun getSharedPreferences(): SharedPreferences = context.getSharedPreferences(name, mode)
}
