/*
 * Stores update state in private preferences: the last version whose notes were shown, and the
 * newest version the update server offered. Both fall back to the installed version, so a fresh
 * install shows neither old notes nor an update. The name of the offered version falls back to the
 * table's name for the installed code, or to empty when the table lacks that code.
 */
package cz.selnebex.purkynka.update.save

import android.content.Context
import android.content.SharedPreferences
import cz.selnebex.purkynka.update.VersionTable
import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.PreferencesCompanionObject
import eu.solvator.utils.data.preferences.support.PreferencesGetterAbs

class UpdateData private constructor(context: Context) :
        PreferencesData<SharedPreferences>(context, SharedPreferencesProvider(context, "UpdateData", Context.MODE_PRIVATE)) {

    data class Available(val code: Int, val name: String)

    /**
     * Read once when the instance is built, and kept for its lifetime.
     */
    private val current = VersionTable.current(context)

    // The version whose changes the user was last told about; a fresh install knows its own.
    var lastKnownVersion: Int
        get() = preferences.getInt(KEY_LAST_KNOWN, current)
        set(value) = preferences.edit().putInt(KEY_LAST_KNOWN, value).apply()

    // The newest version that the update server offered; the installed one until it answers.
    fun available() = Available(preferences.getInt(KEY_AVAILABLE_CODE, current),
            preferences.getString(KEY_AVAILABLE_NAME, null) ?: VersionTable.get()[current]?.name.orEmpty())

    /**
     * Code and name are written in one edit, so a reader sees both from the same offer.
     */
    fun setAvailable(available: Available) = preferences.edit()
            .putInt(KEY_AVAILABLE_CODE, available.code)
            .putString(KEY_AVAILABLE_NAME, available.name)
            .apply()

    private class Getter : PreferencesGetterAbs<UpdateData>() {
        override fun get(): UpdateData = UpdateData.instance
    }

    companion object : PreferencesCompanionObject<UpdateData>("UpdateData", ::UpdateData, ::Getter) {
        private const val KEY_LAST_KNOWN = "last_known_version"
        private const val KEY_AVAILABLE_CODE = "available_code"
        private const val KEY_AVAILABLE_NAME = "available_name"
    }
}
