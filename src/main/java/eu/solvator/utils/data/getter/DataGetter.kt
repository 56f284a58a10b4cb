/*
 * Supplies a value and, optionally, the local broadcast action sent when that value changes.
 */
package eu.solvator.utils.data.getter

interface DataGetter<out T> {

    fun get(): T

    fun hasDataChangedBroadcastAction(): Boolean

    fun getDataChangedBroadcastAction(): String
}
