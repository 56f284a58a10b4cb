package cz.selnebex.purkynka.lunches

import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.bg

/**
 * Refreshes the fragment in three steps, each reading the account id anew, so an account change
 * mid-update applies to the later steps.
 */
internal class LunchesBurzaWatcherFragmentUpdate(
        private val self: Ref<LunchesBurzaWatcherFragment>
) {
    /**
     * Each step awaits its background load before the next begins, so the loads run one after
     * another. self() is resolved anew after every await, since the fragment may be gone.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        self().loading()

        // update loaded state
        // With no account id this passes false and skips the background load.
        self().loggedIn = self().accountHolder.accountId?.let { bg { loadLoggedIn(it) }.await() } ?: false

        // update requested state
        // Without an account id, true is passed instead of querying the watcher state.
        self().enableStart(self().accountHolder.accountId?.let { bg { loadDataValid(it) }.await() } ?: true)

        // set lunches data
        // No account id leaves lunches null rather than stale data.
        self().lunches = self().accountHolder.accountId?.let { bg { loadLunchOptions(it) }.await() }

        // dismiss loading
        self().dismissLoading()
    }
}
