package cz.selnebex.purkynka.lunches.sync

import android.content.Intent
import cz.selnebex.purkynka.lunches.data.LunchBurza
import eu.solvator.utils.broadcast.LocalBroadcast
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.POOL

// Watches the burza for the wanted lunches (date, index in the day) and takes the first one that
// appears there; each change of its state is broadcast.
object LunchesBurzaWatcher {

    const val stateChangedAction = "cz.selnebex.purkynka.lunches.sync.BURZA_WATCHER_CHANGED"

    var interval = 60_000L

    var wanted = emptySet<Pair<Long, Int>>()
        private set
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
                        LunchOrderer.listBurza(accountId).firstOrNull { it.date to it.lunchNumber - 1 in wanted }?.let {
                            LunchOrderer.takeBurza(accountId, it)
                            taken = it
                        }
                    } catch (e: Exception) {
                        // Tried again next time: the connection may come back or another piece may be offered.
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
