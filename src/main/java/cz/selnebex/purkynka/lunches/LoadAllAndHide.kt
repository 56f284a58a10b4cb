/*
 * Shows the loading indicator, waits for the login load and the lunches refresh, then hides it
 * after a short pause.
 */
package cz.selnebex.purkynka.lunches

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.delay

suspend fun CoroutineScope.loadAllAndHide(holder: LoadingViewHolder, self: suspend () -> LunchesBurzaFragment) {
    holder.showLoading()
    // Both jobs are started before either is awaited, so they run concurrently; a null job is
    // skipped.
    arrayOf(
            self().loadAsync(storeLoggedIn = true),
            self().lunchesLoader.refreshAsync()
    ).forEach { it?.await() }
    delay(500)
    holder.hideLoading()
}
