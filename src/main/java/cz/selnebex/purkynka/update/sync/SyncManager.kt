package cz.selnebex.purkynka.update.sync

import android.content.Context
import cz.selnebex.purkynka.update.VersionTable
import cz.selnebex.purkynka.update.save.UpdateData
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.bg
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URL

object SyncManager {

    var baseUrl = "https://purkynka.selnebex.cz"

    /**
     * This is written by fetchUpdates on a worker thread and read by refresh.
     */
    @Volatile
    private var fetched: UpdateData.Available? = null

    // Runs off the UI thread; null when the update server can't be reached or answers nonsense.
    fun fetchUpdates(): UpdateData.Available? = try {
        JSONObject(URL("$baseUrl/update").readText()).let { UpdateData.Available(it.getInt("code"), it.getString("name")) }
    } catch (e: IOException) {
        null
    } catch (e: JSONException) {
        // A failed fetch stores null, so refresh then leaves the stored offer as it is.
        null
    }.also { fetched = it }

    // Stores what the last fetch found; a server behind the installed version offers nothing.
    suspend fun refresh(contextRef: Ref<Context>) {
        val newest = fetched ?: return
        // An equal code still passes, so an offer of the installed version is stored as well.
        if (newest.code < VersionTable.current(contextRef())) return
        // The preferences write runs off the calling thread.
        bg { UpdateData.instance.setAvailable(newest) }.await()
    }
}
