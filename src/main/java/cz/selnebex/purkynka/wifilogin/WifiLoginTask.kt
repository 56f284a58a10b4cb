/*
 * Holds a fragment reference and a single UI coroutine job. start drops the call when there is no
 * account or the job is still active, and after the action it hides loading through
 * awaitAndHideLoading.
 */
package cz.selnebex.purkynka.wifilogin

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.Ref

// Runs one login, save or removal at a time, then shows the new state.
class WifiLoginTask(private val self: Ref<WifiLoginFragment>) {

    var job: Job? = null
        private set

    fun start(accountId: String?, action: suspend (LoadingViewHolder, String) -> Unit) {
        if (accountId == null || job?.isActive == true) return
        job = launch(UI) {
            action(self().holder, accountId)
            awaitAndHideLoading(self().holder, self)
        }
    }
}
