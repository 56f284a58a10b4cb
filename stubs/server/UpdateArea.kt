package cz.selnebex.purkynka.server

import cz.selnebex.purkynka.update.sync.SyncManager
import org.json.JSONObject

// Update information: the newest version's code and name, which a test may replace.
object UpdateArea {

    @Volatile
    var newest = JSONObject()

    fun start() {
        newest = ReplacementServer.data("update")
        SyncManager.baseUrl = ReplacementServer.url
        ReplacementServer.handle("/update") { _, _ -> 200 to newest.toString() }
    }
}
