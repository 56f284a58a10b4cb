/*
 * Holds one day's lunch options as a serializable value. equals and hashCode compare the date and
 * the options array by content, while isDifferentFrom defers to each option's own isDifferentFrom.
 */
package cz.selnebex.purkynka.lunches.data

import cz.selnebex.purkynka.lunches.parser.LunchesParser
import kotlinx.serialization.Serializable
import java.util.Arrays

@Serializable
data class LunchOptionsGroup(val date: Long, val options: Array<LunchOption>?) {

    companion object {
        val LunchOptionsGroup.dateStrShort: String
            get() = LunchesParser.FORMAT_DATE_SHOW_SHORT.format(date)
    }

    /**
     * Null when options is null or when no option is ordered; an ordered option at index 2 gives 2
     * paired with that option.
     */
    val orderedOption: Pair<Int, LunchOption>?
        get() {
            val options = options ?: return null
            val i = options.indexOfFirst { it.isOrdered() }
            return if (i != -1) i to options[i] else null
        }

    infix fun isDifferentFrom(other: LunchOptionsGroup): Boolean {
        if (date != other.date) return true
        // A null array matches only another null array, so null versus an empty array counts as
        // different.
        val options = options ?: return other.options != null
        val otherOptions = other.options ?: return true
        if (options.size != otherOptions.size) return true
        // Options are compared pairwise by position, so the same options in another order count as
        // different.
        repeat(options.size) { idx -> if (options[idx].isDifferentFrom(otherOptions[idx])) return true }
        return false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LunchOptionsGroup

        if (date != other.date) return false
        // arrays are compared by content, not by reference
        return Arrays.equals(options, other.options)
    }

    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + Arrays.hashCode(options)
        return result
    }
}
