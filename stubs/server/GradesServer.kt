// The grades system's part of ReplacementServer: accounts with passwords and their subjects' grades per semester.
package cz.selnebex.purkynka.server

import cz.selnebex.purkynka.grades.load.GradesFetcher
import org.json.JSONObject

object GradesServer {

    private lateinit var accounts: JSONObject

    fun register() {
        accounts = ReplacementServer.data("grades").getJSONObject("accounts")
        GradesFetcher.baseUrl = ReplacementServer.url
        ReplacementServer.handle("/grades") { _, params ->
            val account = accounts.optJSONObject(params["user"] ?: "")
            if (account == null || account.getString("password") != params["pass"]) 403 to ""
            else 200 to account.getJSONObject("semesters").toString()
        }
    }

    // A teacher gives a grade.
    fun addGrade(user: String, semester: Int, subject: String, value: Int, name: String, date: String) = synchronized(ReplacementServer) {
        val subjects = accounts.getJSONObject(user).getJSONObject("semesters").getJSONArray("$semester")
        (0 until subjects.length()).map { subjects.getJSONObject(it) }.first { it.getString("name") == subject }
                .getJSONArray("grades").put(JSONObject().put("value", value).put("name", name).put("date", date))
    }
}
