/*
 * Connects lunch syncing to Android's account sync framework. startSync asks for an immediate,
 * user-requested sync of one account. The service hands the system the adapter's binder, and the
 * adapter runs LunchesData's sync for the account's name. Each failure kind raises one counter in
 * the sync stats, which the framework reads to judge how the run went.
 */
package cz.selnebex.purkynka.lunches.sync

import android.accounts.Account
import android.app.Service
import android.content.*
import android.os.Bundle
import cz.selnebex.purkynka.lunches.save.LunchesData

object LunchesSync {

    const val AUTHORITY = "cz.selnebex.purkynka.lunches.data"

    fun startSync(account: Account) = ContentResolver.requestSync(account, AUTHORITY, Bundle().apply {
        putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
        putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
    })
}

class LunchesSyncAdapter(context: Context) : AbstractThreadedSyncAdapter(context, true) {

    override fun onPerformSync(account: Account, extras: Bundle?, authority: String?,
                               provider: ContentProviderClient?, syncResult: SyncResult) {
        when (LunchesData.instance.sync(account.name)) {
            LunchesData.SyncResult.SUCCESS -> Unit
            LunchesData.SyncResult.FAIL_LOGIN -> syncResult.stats.numAuthExceptions++
            LunchesData.SyncResult.FAIL_CONNECTION -> syncResult.stats.numIoExceptions++
            LunchesData.SyncResult.FAIL_UNKNOWN -> syncResult.stats.numParseExceptions++
        }
    }
}

class LunchesSyncService : Service() {

    /**
     * Created on the first bind and reused for later ones.
     */
    private val adapter by lazy { LunchesSyncAdapter(applicationContext) }

    override fun onBind(intent: Intent?) = adapter.syncAdapterBinder
}
