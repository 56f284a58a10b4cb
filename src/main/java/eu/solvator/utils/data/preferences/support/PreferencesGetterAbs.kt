/*
 * Base getter whose change action is a fixed prefix plus name; reading it before name is set
 * throws, as name is lateinit.
 */
package eu.solvator.utils.data.preferences.support

import eu.solvator.utils.data.getter.DataGetter

abstract class PreferencesGetterAbs<out T> : DataGetter<T> {

    // Set by PreferencesCompanionObject.
    internal lateinit var name: String

    override fun hasDataChangedBroadcastAction(): Boolean = true

    override fun getDataChangedBroadcastAction(): String = "eu.solvator.utils.data.preferences.CHANGED.$name"
}
