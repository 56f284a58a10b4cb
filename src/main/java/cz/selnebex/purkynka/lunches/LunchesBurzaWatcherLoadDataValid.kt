/*
 * Asks the shared lunches data store whether data under key is valid.
 */
package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.lunches.save.LunchesData

internal fun loadDataValid(key: String): Boolean =
        LunchesData.instance.isDataValid(key)
