/*
 * Reads the credit for the key as a Float from the shared LunchesData instance.
 */
package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.lunches.save.LunchesData

internal fun getLunchesCredit(key: String): Float =
        LunchesData.instance.getCredit(key)
