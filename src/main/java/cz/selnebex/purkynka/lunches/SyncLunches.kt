/*
 * Runs a sync for the key on the shared LunchesData instance and passes its SyncResult straight
 * back.
 */
package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.lunches.save.LunchesData

internal fun syncLunches(key: String): LunchesData.SyncResult =
        LunchesData.instance.sync(key)
