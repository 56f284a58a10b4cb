// Stand-in for the school's servers that can't be reached here (canteen with its burza, grades, attendance
// search, Wi-Fi portal, update information, lunch image search): one local HTTP server on 127.0.0.1 whose
// areas keep real state, seeded from stubs/server/data/*.json, and compute each answer from it.
package cz.selnebex.purkynka.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

object ReplacementServer {

    private var server: HttpServer? = null

    // Each area registers its handlers with fresh state.
    private val areas = listOf<() -> Unit>(
            GradesServer::register,
            UpdateArea::start,
            ::canteenArea,
            WifiPortalArea::start,
            ::attendanceArea
    )

    val url: String
        get() = "http://127.0.0.1:${server!!.address.port}"

    // (Re)starts with fresh state from the data files; returns the base URL.
    fun start(): String {
        stop()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            start()
        }
        areas.forEach { it() }
        return url
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun data(name: String) = JSONObject(File("stubs/server/data/$name.json").readText())

    // The handler answers with a status code and a body.
    fun handle(path: String, handler: (HttpExchange, Map<String, String>) -> Pair<Int, String>) =
            handleBytes(path) { exchange, params -> handler(exchange, params).let { (code, body) -> code to body.toByteArray() } }

    // For binary answers, such as image files.
    fun handleBytes(path: String, handler: (HttpExchange, Map<String, String>) -> Pair<Int, ByteArray>) {
        server!!.createContext(path) { exchange ->
            val (code, bytes) = synchronized(this) { handler(exchange, exchange.params()) }
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
    }

    // Query and form parameters together.
    private fun HttpExchange.params(): Map<String, String> =
            listOfNotNull(requestURI.rawQuery, requestBody.reader().readText())
                    .flatMap { it.split('&') }
                    .filter { it.contains('=') }
                    .associate { it.substringBefore('=').decode() to it.substringAfter('=').decode() }

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")
}
