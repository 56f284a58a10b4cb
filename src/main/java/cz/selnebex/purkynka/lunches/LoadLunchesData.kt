package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.lunches.save.LunchesData

/**
 * Returns the stored credit for the given account id.
 */
fun loadLunchesData(it: String): Float = LunchesData.getInstance().getCredit(it)
