package cz.selnebex.purkynka.server

import cz.selnebex.purkynka.attendance.load.AttendanceFetcher
import org.json.JSONArray
import org.json.JSONObject
import java.text.Normalizer

private const val PAGE_SIZE = 3

// Attendance search: the people whose name holds the query (case and accents aside), a page at a time.
fun attendanceArea() {
    AttendanceFetcher.baseUrl = ReplacementServer.url
    val people = ReplacementServer.data("attendance").getJSONArray("people")
    ReplacementServer.handle("/attendance/search") { _, params ->
        val query = params["query"].orEmpty().plain()
        val found = (0 until people.length()).map { people.getJSONObject(it) }
                .filter { query.isNotEmpty() && it.getString("name").plain().contains(query) }
        val page = params["page"]?.toIntOrNull() ?: 0
        val shown = found.drop(page * PAGE_SIZE).take(PAGE_SIZE)
        200 to JSONObject().put("people", JSONArray(shown)).put("more", found.size > (page + 1) * PAGE_SIZE).toString()
    }
    // The school's gate: a person passing it comes in or goes out.
    ReplacementServer.handle("/attendance/pass") { _, params ->
        val person = (0 until people.length()).map { people.getJSONObject(it) }.find { it.getString("name") == params["name"] }
        person?.put("present", !person.getBoolean("present"))
        (if (person == null) 404 else 200) to ""
    }
}

private fun String.plain() = Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").toLowerCase()
