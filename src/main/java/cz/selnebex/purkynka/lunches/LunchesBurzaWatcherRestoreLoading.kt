/*
 * Shows the loading indicator during the fragment update and keeps it 500 ms longer before hiding
 * it.
 */
package cz.selnebex.purkynka.lunches

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.coroutines.experimental.delay
import org.jetbrains.anko.coroutines.experimental.Ref

internal suspend fun restoreLoading(holder: LoadingViewHolder, self: Ref<LunchesBurzaWatcherFragment>) {
    holder.showLoading()
    self().update().join()
    delay(500)
    holder.hideLoading()
}
