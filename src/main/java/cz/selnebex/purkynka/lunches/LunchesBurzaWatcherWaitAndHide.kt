/*
 * Waits for the job, pauses 500 ms, then hides the loading indicator only when hideLoading is
 * true.
 */
package cz.selnebex.purkynka.lunches

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.delay

internal suspend fun waitAndHide(job: Job, hideLoading: Boolean, holder: LoadingViewHolder) {
    job.join()
    delay(500)
    if (hideLoading)
        holder.hideLoading()
}
