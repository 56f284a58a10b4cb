/*
 * Talks to the grades server. fetch logs in and downloads everything in a single POST, returning
 * the raw JSON. parse turns that text into subjects keyed by semester number. GradesData stores
 * the raw text and parses it whenever it reads.
 */
package cz.selnebex.purkynka.grades.load

import cz.selnebex.purkynka.exceptions.WrongLoginDataException
import cz.selnebex.purkynka.grades.data.Grade
import cz.selnebex.purkynka.grades.data.Subject
import cz.selnebex.purkynka.utils.userAgent
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object GradesFetcher {

    var baseUrl = "https://znamky.purkynka.cz"

    // Answers the semesters' subjects: {"1": [{"name": .., "grades": [{"value": .., "name": .., "date": ..}]}], "2": ..}
    fun fetch(username: String, password: String): String {
        val connection = URL("$baseUrl/grades").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("User-Agent", userAgent)
            connection.outputStream.use {
                // Credentials go as a form body with each value URL-encoded.
                it.write("user=${URLEncoder.encode(username, "UTF-8")}&pass=${URLEncoder.encode(password, "UTF-8")}".toByteArray())
            }
            // 403 means the login was rejected; other error codes make inputStream throw an
            // IOException.
            if (connection.responseCode == HttpURLConnection.HTTP_FORBIDDEN) throw WrongLoginDataException()
            return connection.inputStream.reader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    fun parse(data: String): Map<Int, List<Subject>> {
        val semesters = JSONObject(data)
        // Each key becomes an Int, e.g. "2" gives 2; a non-numeric key throws.
        return semesters.keys().asSequence().associate { key ->
            key.toInt() to semesters.getJSONArray(key).objects().map { subject ->
                val name = subject.getString("name")
                Subject(name, subject.getJSONArray("grades").objects().map {
                    // Every grade carries its enclosing subject's name.
                    Grade(name, it.getInt("value"), it.getString("name"), it.getString("date"))
                })
            }
        }
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}
