/*
 * Asks the shared LunchesData instance whether its stored data for the key is valid.
 */
package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.lunches.save.LunchesData

internal fun hasLunchesData(key: String): Boolean =
        LunchesData.instance.isDataValid(key)
