package cz.selnebex.purkynka.grades.load

import cz.selnebex.purkynka.exceptions.WrongLoginDataException
import cz.selnebex.purkynka.grades.data.Grade
import cz.selnebex.purkynka.grades.data.Subject
import cz.selnebex.purkynka.utils.userAgent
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
                it.write("user=${URLEncoder.encode(username, "UTF-8")}&pass=${URLEncoder.encode(password, "UTF-8")}".toByteArray())
            }
            if (connection.responseCode == HttpURLConnection.HTTP_FORBIDDEN) throw WrongLoginDataException()
            return connection.inputStream.reader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    fun parse(data: String): Map<Int, List<Subject>> {
        val semesters = JSONObject(data)
        return semesters.keys().asSequence().associate { key ->
            val subjects = semesters.getJSONArray(key)
            key.toInt() to (0 until subjects.length()).map { i ->
                val subject = subjects.getJSONObject(i)
                val name = subject.getString("name")
                val grades = subject.getJSONArray("grades")
                Subject(name, (0 until grades.length()).map {
                    grades.getJSONObject(it).run { Grade(name, getInt("value"), getString("name"), getString("date")) }
                })
            }
        }
    }
}
