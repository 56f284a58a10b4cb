/*
 * Fetches the lunch option groups stored under key from the shared lunches data.
 */
package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import cz.selnebex.purkynka.lunches.save.LunchesData

internal fun loadLunchOptions(key: String): List<LunchOptionsGroup> =
        LunchesData.instance.getLunches(key)
