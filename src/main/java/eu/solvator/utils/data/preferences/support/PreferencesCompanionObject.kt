/*
 * Holds the single instance of a PreferencesData subclass, built from the application context by
 * initialize. The getter is named at construction, which fixes its change action before initialize
 * hands that action to the new data.
 */
package eu.solvator.utils.data.preferences.support

import android.content.Context
import eu.solvator.utils.data.preferences.PreferencesData

abstract class PreferencesCompanionObject<T : PreferencesData<*>>(
        private val name: String,
        private val creator: (Context) -> T,
        getterCreator: () -> PreferencesGetterAbs<T>) {

    val getter: PreferencesGetterAbs<T> = getterCreator().also { it.name = name }

    @Volatile
    private var data: T? = null

    /**
     * Throws IllegalStateException until initialize has run.
     */
    val instance: T
        get() = data ?: throw IllegalStateException("$name is not initialized")

    fun initialize(context: Context) {
        data = creator(context.applicationContext).also { it.changedAction = getter.getDataChangedBroadcastAction() }
    }
}
