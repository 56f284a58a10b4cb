package cz.selnebex.purkynka.lunches

import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.bg

/**
 * Refreshes the fragment in three steps, each reading its own request key, so a request change
 * mid-update applies to the later steps.
 */
internal class LunchesBurzaWatcherFragmentUpdate1(
        private val self: Ref<LunchesBurzaWatcherFragment>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        self().loading()

        // update loaded state
        val fragment = self()
        val reqKey = self().accountHolder.accountId
        // With no pending request key this passes false and skips the background load.
        val first = if (reqKey == null) false else bg { loadLoginData(reqKey) }.await()
        fragment.uncheckedIf(first)

        // update requested state
        val fragment2 = self()
        val reqKey2 = self().accountHolder.accountId
        // Without a key, true is passed instead of querying the watcher state.
        val checked = if (reqKey2 == null) true else bg { loadLunchesData(reqKey2) }.await()
        fragment2.checkedIf(checked)

        // set lunches data
        val fragment3 = self()
        val reqKey3 = self().accountHolder.accountId
        // No key leaves lunches null rather than stale data.
        val lunches = if (reqKey3 == null) null else bg { loadLunchOptions(reqKey3) }.await()
        fragment3.lunches = lunches

        // dismiss loading
        self().dismissLoading()
    }
}
