/*
 * Fetches the key's lunch option groups from the shared LunchesData instance and returns its
 * nullable result as is.
 */
package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import cz.selnebex.purkynka.lunches.save.LunchesData

internal fun getLunchOptions(key: String): List<LunchOptionsGroup>? =
        LunchesData.instance.getLunches(key)
