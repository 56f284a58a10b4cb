/*
 * Wraps a fragment refresh in a loading indicator that stays up until both reload jobs finish.
 */
package cz.selnebex.purkynka.wifilogin

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder

import kotlinx.coroutines.experimental.delay

import org.jetbrains.anko.coroutines.experimental.Ref

internal suspend fun awaitAndHideLoading(holder: LoadingViewHolder, self: Ref<WifiLoginFragment>) {
    holder.showLoading()
    // Both jobs are started before either is joined, and null jobs are skipped.
    arrayOf(self().updateState(), self().adapter.reload()).forEach { it?.join() }
    delay(500)
    holder.hideLoading()
}
