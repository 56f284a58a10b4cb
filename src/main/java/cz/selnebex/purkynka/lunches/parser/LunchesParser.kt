/*
 * Turns the canteen's JSON into data objects: account data with credit, prices and days of
 * options, burza offers, and image names with URLs. Canteen dates go through the shared
 * FORMAT_DATE inside a lock, because a SimpleDateFormat must not be used by several threads at
 * once.
 */
package cz.selnebex.purkynka.lunches.parser

import cz.selnebex.purkynka.lunches.data.*
import org.json.JSONArray
import org.json.JSONObject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

object LunchesParser {

    /**
     * Day and month in the device locale, used for display.
     */
    val FORMAT_DATE_SHOW_SHORT: DateFormat = SimpleDateFormat("d.M.", Locale.getDefault())

    // The canteen's days: "2026-12-14".
    private val FORMAT_DATE = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    fun formatDate(date: Long): String = synchronized(FORMAT_DATE) { FORMAT_DATE.format(date) }

    private fun parseDate(text: String) = synchronized(FORMAT_DATE) { FORMAT_DATE.parse(text).time }

    /**
     * Builds a list of the given length from an array of JSON objects. Any element that is not an
     * object makes getJSONObject throw.
     */
    private fun <T> JSONArray.map(transform: (JSONObject) -> T) = List(length()) { transform(getJSONObject(it)) }

    fun parseLunches(text: String): LunchesAccountData {
        val json = JSONObject(text)
        val prices = json.getJSONArray("prices")
        return LunchesAccountData(json.getDouble("credit").toFloat(), List(prices.length()) { prices.getDouble(it).toFloat() },
                json.getJSONArray("days").map { day ->
                    val date = parseDate(day.getString("date"))
                    // A day without a menu has no options.
                    LunchOptionsGroup(date, day.optJSONArray("options")?.map {
                        // Each option receives its day's parsed date.
                        LunchOption(date, it.getString("name"), it.getBoolean("available"), it.getBoolean("ordered"))
                    }?.toTypedArray())
                })
    }

    fun parseBurza(text: String) = JSONArray(text).map {
        // The canteen's index is zero-based, and adding 1 gives the displayed number, so index 0
        // becomes lunchNumber 1.
        LunchBurza(parseDate(it.getString("date")), it.getString("name"), it.getInt("pieces"), it.getInt("index") + 1)
    }

    // Name and URL of each image found.
    fun parseImages(text: String): List<Pair<String, String?>> = JSONArray(text).map { it.getString("name") to it.optString("url", null) }
}
