package cz.selnebex.purkynka.lunches

import android.accounts.Account
import android.support.design.widget.Snackbar
import android.view.View
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.lunches.sync.LunchesSync
import cz.selnebex.purkynka.utils.awaitForSyncCompleted
import eu.solvator.utils.ui.container.recycler.manager.RecyclerManager
import org.jetbrains.anko.coroutines.experimental.Ref

/**
 * Starts a lunches sync, waits for it to finish, shows a snackbar if it could not be started
 * and then stops the refreshing indicator of the recycler.
 */
internal suspend fun requestSyncWithRecyclerRefreshing(account: Account, viewRef: Ref<View>, recyclerManagerRef: Ref<RecyclerManager>) {
    LunchesSync.startSync(account)
    val success = awaitForSyncCompleted(account, "cz.selnebex.purkynka.lunches.data")
    // Compared with false so only an explicit failure shows the snackbar; a null result leaves the
    // snackbar hidden.
    if (success == false) {
        Snackbar.make(viewRef(), R.string.snackbar_sync_start_fail, Snackbar.LENGTH_LONG).show()
    }
    // Runs whether or not the sync succeeded, so the indicator never stays spinning.
    recyclerManagerRef().setRefreshing(false)
}
