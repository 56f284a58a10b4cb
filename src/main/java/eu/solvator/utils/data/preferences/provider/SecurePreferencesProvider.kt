/*
 * Decorates another provider: each call wraps a fresh instance from the inner provider in
 * SecurePreferences.
 */
package eu.solvator.utils.data.preferences.provider

import android.content.SharedPreferences
import eu.solvator.utils.data.preferences.support.SecurePreferences

class SecurePreferencesProvider<out SP : SharedPreferences>(private val provider: ISharedPreferencesProvider<SP>)
    : ISharedPreferencesProvider<SecurePreferences<SP>> {

    override fun getSharedPreferences() = SecurePreferences(provider.getSharedPreferences())
}
