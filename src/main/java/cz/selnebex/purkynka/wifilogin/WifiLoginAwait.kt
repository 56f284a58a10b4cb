package cz.selnebex.purkynka.wifilogin

import org.jetbrains.anko.coroutines.experimental.Ref

// Resolves the reference and waits for the running job, if there is one
suspend fun Ref<WifiLoginTask>.awaitWifiLoginTask() {
    // A null job means nothing is running, so this returns at once.
    this().job?.join()
}
