/*
 * Runs one GET request per page of an attendance search and returns the raw response body for
 * parsing elsewhere; any status other than 200 becomes an IOException.
 */
package cz.selnebex.purkynka.attendance.load

import cz.selnebex.purkynka.utils.userAgent
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object AttendanceFetcher {

    var baseUrl = "https://dochazka.sspbrno.cz"

    // One page of the people whose name matches the query, as the server's JSON.
    fun search(query: String, page: Int): String {
        // The query is URL-encoded, e.g. "ab č" becomes "ab+%C4%8D".
        val url = URL("$baseUrl/attendance/search?query=${URLEncoder.encode(query, "UTF-8")}&page=$page")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.setRequestProperty("User-Agent", userAgent)
            if (connection.responseCode != HttpURLConnection.HTTP_OK)
                throw IOException("Attendance search failed: HTTP ${connection.responseCode}")
            return connection.inputStream.reader().use { it.readText() }
        } finally {
            // Disconnects on both success and failure.
            connection.disconnect()
        }
    }
}
