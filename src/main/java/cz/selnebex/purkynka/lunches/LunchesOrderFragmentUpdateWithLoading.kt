/*
 * Shows the holder's loading indicator while the fragment's update job runs, then hides it.
 */
package cz.selnebex.purkynka.lunches

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import org.jetbrains.anko.coroutines.experimental.Ref

internal suspend fun updateWithLoading(holder: LoadingViewHolder, self: Ref<LunchesOrderFragment>) {
    holder.showLoading()
    // join suspends here until the update job ends, so hiding waits for it.
    self().update().join()
    holder.hideLoading()
}
