/*
 * Abstracts where a SharedPreferences comes from, so stores can be layered by wrapping providers.
 */
package eu.solvator.utils.data.preferences.provider

import android.content.SharedPreferences

interface ISharedPreferencesProvider<out SP : SharedPreferences> {

    fun getSharedPreferences(): SP
}
