package cz.selnebex.purkynka.lunches.sync

import android.content.Context
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.exceptions.WrongLoginDataException
import cz.selnebex.purkynka.lunches.data.LunchBurza
import cz.selnebex.purkynka.lunches.data.LunchOption
import cz.selnebex.purkynka.lunches.parser.LunchesParser
import cz.selnebex.purkynka.lunches.save.LunchesData
import cz.selnebex.purkynka.lunches.save.LunchesLoginData

// Calls block; a refused order throws IllegalStateException, a refused login WrongLoginDataException.
object LunchOrderer {

    // For the active account; index is the option's in its day.
    fun order(context: Context, option: LunchOption, index: Int) =
            send(ActiveAccountHolder(context).accountId!!, "order", option.date, index)

    fun listBurza(accountId: String) = LunchesParser.parseBurza(LunchesFetcher.canteen("burza", credentials(accountId)))

    // The burza's lunch replaces the account's own lunch of that day.
    fun takeBurza(accountId: String, burza: LunchBurza) = send(accountId, "burza/take", burza.date, burza.lunchNumber - 1)

    // Syncs after it, so LunchesData shows the change.
    private fun send(accountId: String, path: String, date: Long, index: Int) {
        // index is 0-based. takeBurza turns the burza's 1-based lunchNumber into it, e.g. lunch 2
        // becomes index 1.
        LunchesFetcher.canteen(path, credentials(accountId), "date" to LunchesParser.formatDate(date), "index" to "$index")
        // This runs only after the canteen accepted the request.
        LunchesData.instance.sync(accountId)
    }

    /**
     * Missing saved credentials are treated as wrong login data, so callers handle both cases
     * alike.
     */
    private fun credentials(accountId: String) =
            LunchesLoginData.instance.getCredentials(accountId) ?: throw WrongLoginDataException()
}
