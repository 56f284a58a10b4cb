/*
 * Paged list of attendance search results. search stores the query and resets the AutoLoadAdapter,
 * which then calls onLoadNextPage for each page. A page is fetched and parsed on a background
 * thread, and its people are added on the UI thread. The returned Boolean tells whether another
 * page exists.
 */
package cz.selnebex.purkynka.attendance.ui

import android.content.Context

import cz.selnebex.purkynka.attendance.load.AttendanceFetcher
import cz.selnebex.purkynka.attendance.parser.AttendanceParser

import eu.solvator.java.utils.log.Log
import eu.solvator.utils.ui.container.adapter.AutoLoadAdapter
import eu.solvator.utils.ui.container.items.custom.CustomItem

import kotlinx.coroutines.experimental.CompletableDeferred
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

import org.jetbrains.anko.coroutines.experimental.bg

class AttendanceAdapter(context: Context) : AutoLoadAdapter(context) {

    var query = ""
        private set

    fun search(query: String): Deferred<Unit>? {
        this.query = query
        return refresh()
    }

    /**
     * Null if reset gives no job; otherwise it completes when that job does.
     */
    fun refresh(): Deferred<Unit>? = reset()?.let { job -> async { job.join() } }

    override fun onLoadNextPage(page: Int, editor: Editor<CustomItem>): Deferred<Boolean> {
        // Copied so that a page already loading keeps its query if search runs again.
        val query = query
        // Nothing is searched before the user enters a name.
        if (query.isEmpty()) return CompletableDeferred(false)
        return async(UI) {
            try {
                val (people, hasMore) = bg { AttendanceParser.parsePage(AttendanceFetcher.search(query, page)) }.await()
                editor.addAll(people.map { PersonItem(it) })
                hasMore
            } catch (e: Exception) {
                // Errors are logged and answer false, as if no page followed.
                Log.w(LOG_TAG, "onLoadNextPage(page=$page) -> Can't load people", e)
                false
            }
        }
    }

    companion object {
        private const val LOG_TAG = "AttendanceAdapter"
    }
}
