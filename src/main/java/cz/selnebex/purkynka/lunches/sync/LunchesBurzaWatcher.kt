/*
 * Polls the burza for one account on a background pool until one of the wanted lunches turns up,
 * then takes it through LunchOrderer and ends. Only one watch runs at a time, because starting
 * again cancels the previous job. Listeners hear of changes through a local broadcast, sent once
 * when a watch starts and again when its coroutine ends, whether it took a lunch or was cancelled.
 */
package cz.selnebex.purkynka.lunches.sync

import android.content.Intent
import cz.selnebex.purkynka.lunches.data.LunchBurza
import eu.solvator.utils.broadcast.LocalBroadcast
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.POOL

// Takes the first of the wanted lunches (date, index in the day) that the burza offers; broadcasts each change of state.
object LunchesBurzaWatcher {

    const val stateChangedAction = "cz.selnebex.purkynka.lunches.sync.BURZA_WATCHER_CHANGED"

    /**
     * Milliseconds between polls. A poll that fails or finds nothing waits this long before the
     * next one.
     */
    var interval = 60_000L

    var wanted = emptySet<Pair<Long, Int>>()
        private set
    @Volatile
    var taken: LunchBurza? = null
        private set
    private var job: Job? = null

    val isRunning
        get() = job?.isActive == true

    fun start(accountId: String, wanted: Set<Pair<Long, Int>>) {
        job?.cancel()
        this.wanted = wanted
        taken = null
        job = launch(POOL) {
            try {
                while (taken == null) {
                    try {
                        // Each offer becomes the pair (date, lunchNumber - 1), so lunch number 2
                        // matches index 1 in the wanted set.
                        LunchOrderer.listBurza(accountId).firstOrNull { it.date to it.lunchNumber - 1 in wanted }?.let {
                            LunchOrderer.takeBurza(accountId, it)
                            taken = it
                        }
                    } catch (e: Exception) {
                        // Tried again next time.
                    }
                    if (taken == null) delay(interval)
                }
            } finally {
                LocalBroadcast.sendBroadcast(Intent(stateChangedAction))
            }
        }
        LocalBroadcast.sendBroadcast(Intent(stateChangedAction))
    }

    fun stop(): Job? = job?.apply { cancel() }
}
