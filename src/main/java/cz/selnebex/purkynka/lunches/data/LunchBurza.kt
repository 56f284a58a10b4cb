package cz.selnebex.purkynka.lunches.data

import cz.selnebex.purkynka.lunches.parser.LunchesParser
import kotlinx.serialization.Serializable

// A lunch that others offer on the burza; lunchNumber counts from 1 as the canteen shows it.
@Serializable
data class LunchBurza(val date: Long, val name: String, val pieces: Int, val lunchNumber: Int) {

    companion object {
        /**
         * Short day and month, for example 14.12.
         */
        fun formatDate(burza: LunchBurza): String = LunchesParser.FORMAT_DATE_SHOW_SHORT.format(burza.date)
    }
}
