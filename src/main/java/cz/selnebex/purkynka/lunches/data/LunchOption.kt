package cz.selnebex.purkynka.lunches.data

import kotlinx.serialization.Serializable

// One lunch of a day; date is the day's, as in its LunchOptionsGroup.
@Serializable
data class LunchOption(val date: Long, val name: String, val isAvailable: Boolean, private val ordered: Boolean) {

    /**
     * ordered stays private; callers read it only through isOrdered().
     */
    fun isOrdered() = ordered

    // Only another meal counts as a change of the menu, not an order or the end of ordering.
    fun isDifferentFrom(other: LunchOption) = name != other.name
}
