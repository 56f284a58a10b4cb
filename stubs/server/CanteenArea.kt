/*
 * Serves a canteen from lunches.json, each DAYn placeholder turned into the date n days from
 * today, and keeps accounts, orders and burza pieces in memory until canteenArea runs again. Every
 * /canteen/ route checks user and pass first and answers 401 on a mismatch. An order refunds the
 * day's previous lunch and is refused with 409 if credit would fall below zero, and a burza take
 * uses up a piece only when its order succeeds.
 */
package cz.selnebex.purkynka.server

import cz.selnebex.purkynka.lunches.sync.LunchesFetcher
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

// The canteen's state: accounts with credit and orders per day, menu, burza, images. Tests may change it.
lateinit var canteen: JSONObject

// A date n days from today: the seeded days (DAYn) stay ahead of it.
fun day(n: Int) = java.time.LocalDate.now().plusDays(n.toLong()).toString()

// The canteen with its burza, and the lunch image search.
fun canteenArea() {
    canteen = JSONObject(File("stubs/server/data/lunches.json").readText().replace(Regex("DAY(\\d)")) { day(it.groupValues[1].toInt()) })
    LunchesFetcher.baseUrl = ReplacementServer.url
    LunchesFetcher.imagesUrl = ReplacementServer.url
    val prices = canteen.getJSONArray("prices")
    val days = canteen.getJSONObject("days")
    fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
    fun JSONObject.copy() = JSONObject(toString())

    // The day's lunch becomes index; the old one's price comes back.
    fun order(account: JSONObject, date: String, index: Int): Pair<Int, String> {
        val orders = account.getJSONObject("orders")
        val credit = account.getDouble("credit") - prices.getDouble(index) +
                (if (orders.has(date)) prices.getDouble(orders.getInt(date)) else 0.0)
        if (credit < 0) return 409 to "Not enough credit"
        account.put("credit", credit)
        orders.put(date, index)
        return 200 to ""
    }

    fun handle(path: String, handler: (JSONObject, String?, Int) -> Pair<Int, String>) =
            ReplacementServer.handle("/canteen/$path") { _, params ->
                canteen.getJSONObject("accounts").optJSONObject(params["user"] ?: "")
                        ?.takeIf { it.getString("password") == params["pass"] }
                        ?.let { handler(it, params["date"], params["index"]?.toInt() ?: 0) } ?: 401 to "Wrong login"
            }

    handle("login") { _, _, _ -> 200 to "" }
    handle("lunches") { account, _, _ ->
        val orders = account.getJSONObject("orders")
        200 to JSONObject().put("credit", account.getDouble("credit")).put("prices", prices)
                .put("days", JSONArray(days.keys().asSequence().sorted().map { date ->
                    JSONObject().put("date", date).put("options", JSONArray(days.getJSONArray(date).objects().mapIndexed { i, option ->
                        option.copy().put("ordered", orders.optInt(date, -1) == i)
                    }))
                }.toList())).toString()
    }
    handle("order") { account, date, index ->
        if (days.optJSONArray(date)?.optJSONObject(index)?.getBoolean("available") != true) 409 to "Not available"
        else order(account, date!!, index)
    }
    val burza = canteen.getJSONArray("burza").objects()
    handle("burza") { _, _, _ ->
        200 to JSONArray(burza.filter { it.getInt("pieces") > 0 }.map {
            it.copy().put("name", days.getJSONArray(it.getString("date")).getJSONObject(it.getInt("index")).getString("name"))
        }).toString()
    }
    handle("burza/take") { account, date, index ->
        val piece = burza.firstOrNull { it.getString("date") == date && it.getInt("index") == index && it.getInt("pieces") > 0 }
        if (piece == null) 409 to "Not on the burza"
        else order(account, date!!, index).also { if (it.first == 200) piece.put("pieces", piece.getInt("pieces") - 1) }
    }
    // Images whose name shares a word with the query.
    ReplacementServer.handle("/images/search") { _, params ->
        val words = params["query"].orEmpty().split(' ', ',').filter { it.length > 3 }
        200 to JSONArray(canteen.getJSONArray("images").objects().filter { words.any { word -> it.getString("name").contains(word, true) } }.map {
            JSONObject().put("name", it.getString("name")).put("url", "${ReplacementServer.url}/images/${it.getString("file")}")
        }).toString()
    }
    ReplacementServer.handleBytes("/images/") { exchange, _ ->
        200 to File("stubs/server/data/images/" + exchange.requestURI.path.substringAfterLast('/')).readBytes()
    }
}
