/*
 * Sends form-encoded POST requests to two services and returns the body as text; image searches
 * return parsed results instead. Every canteen call sends the user and pass fields before its own
 * parameters. The status code decides the outcome: 200 returns the body, 401 and 409 raise their
 * own exceptions, and any other code raises an IOException naming the URL. The connection is
 * closed in every case.
 */
package cz.selnebex.purkynka.lunches.sync

import cz.selnebex.purkynka.exceptions.WrongLoginDataException
import cz.selnebex.purkynka.lunches.parser.LunchesParser
import cz.selnebex.purkynka.utils.userAgent
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

// The canteen and the lunch image search; both answer JSON. Calls block.
object LunchesFetcher {

    var baseUrl = "https://jidelna.sspbrno.cz"

    var imagesUrl = "https://obrazky.sspbrno.cz"

    fun canteen(path: String, credentials: Pair<String, String>, vararg params: Pair<String, String>) =
            post("$baseUrl/canteen/$path", "user" to credentials.first, "pass" to credentials.second, *params)

    fun loadImages(query: String) = LunchesParser.parseImages(post("$imagesUrl/images/search", "query" to query))

    // The canteen answers 401 to wrong credentials and 409 to a refused order.
    private fun post(url: String, vararg params: Pair<String, String>): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.setRequestProperty("User-Agent", userAgent)
            connection.doOutput = true
            // Values are URL-encoded as UTF-8 and keys are not; for example user=a and pass "x y"
            // give user=a&pass=x+y.
            connection.outputStream.writer().use { out ->
                out.write(params.joinToString("&") { (key, value) -> "$key=${URLEncoder.encode(value, "UTF-8")}" })
            }
            when (connection.responseCode) {
                200 -> return connection.inputStream.reader().use { it.readText() }
                401 -> throw WrongLoginDataException()
                409 -> throw IllegalStateException(connection.errorStream.reader().use { it.readText() })
                else -> throw IOException("$url: HTTP ${connection.responseCode}")
            }
        } finally {
            connection.disconnect()
        }
    }
}
