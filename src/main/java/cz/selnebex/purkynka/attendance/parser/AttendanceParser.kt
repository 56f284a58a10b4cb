package cz.selnebex.purkynka.attendance.parser

import cz.selnebex.purkynka.attendance.data.Person
import org.json.JSONObject

object AttendanceParser {

    // The people of one page and whether the server has another page.
    fun parsePage(json: String): Pair<List<Person>, Boolean> {
        // Throws JSONException if a key is missing or mistyped. The adapter then treats the page
        // as failed.
        val page = JSONObject(json)
        val people = page.getJSONArray("people")
        return (0 until people.length()).map {
            val person = people.getJSONObject(it)
            Person(person.getString("name"), person.getString("class"), person.getBoolean("present"))
        } to page.getBoolean("more")
    }
}
