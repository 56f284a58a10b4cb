/*
 * Fetches the stored result of the account's last grades sync, which may be null.
 */
package cz.selnebex.purkynka.grades

import cz.selnebex.purkynka.grades.save.GradesData

suspend fun loadLastSyncResult(accountId: String): GradesData.SyncResult? {
    return GradesData.instance.getLastSyncResult(accountId)
}
