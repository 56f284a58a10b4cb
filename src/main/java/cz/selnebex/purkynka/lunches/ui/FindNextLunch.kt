package cz.selnebex.purkynka.lunches.ui

import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import cz.selnebex.purkynka.lunches.getLunchOptions

// The day step days after group (-1: the day before), if there is one.
internal fun findNextLunch(accountId: String, group: LunchOptionsGroup, step: Int = 1): LunchOptionsGroup? {
    // Sorting by date makes list neighbours neighbouring days. No stored options, or no day past
    // the end, gives null.
    val groups = getLunchOptions(accountId)?.sortedBy { it.date } ?: return null
    val index = groups.indexOfFirst { it.date == group.date }
    return if (index == -1) null else groups.getOrNull(index + step)
}
