package cz.selnebex.purkynka.lunches

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.coroutines.experimental.delay
import org.jetbrains.anko.a.a.b

/**
 * Shows loading until both the fragment's job and the lunches job finish, then hides it after a
 * further 500 ms.
 */
private suspend fun restoreLoading(holder: LoadingViewHolder, self: b<LunchesBurzaWatcherFragment>) {
    holder.showLoading()
    arrayOf(self.a().job, self.a().lunches.getJob()).forEach { it.join() }
    delay(500)
    holder.hideLoading()
}
