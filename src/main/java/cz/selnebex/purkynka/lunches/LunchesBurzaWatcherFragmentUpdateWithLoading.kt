/*
 * Shows the holder's loading state while the referenced fragment runs its update, hiding it again
 * afterwards.
 */
package cz.selnebex.purkynka.lunches

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.Ref

internal class LunchesBurzaWatcherFragmentUpdateWithLoading(
        private val holder: LoadingViewHolder,
        private val self: Ref<LunchesBurzaWatcherFragment>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        holder.showLoading()
        // join suspends until the job returned by update completes, so hideLoading runs only after
        // the update has finished.
        self().update().join()
        holder.hideLoading()
    }
}
