/*
 * Stores each account's last parsed lunches as JSON under "data_" plus the account id, and its
 * last SyncResult name under "sync_result_" plus the id. It does this through content-provider
 * preferences on LunchesSync.AUTHORITY. Every reader loads and decodes the whole record again on
 * each call. sync fetches and parses the data, saves it, and notifies about days that changed
 * since the previous data. It then records the SyncResult for each failure type it catches as well
 * as for success.
 */
package cz.selnebex.purkynka.lunches.save

import android.content.Context
import cz.selnebex.purkynka.exceptions.WrongLoginDataException
import cz.selnebex.purkynka.lunches.data.LunchesAccountData
import cz.selnebex.purkynka.lunches.notify.LunchesChangesNotifier
import cz.selnebex.purkynka.lunches.parser.LunchesParser
import cz.selnebex.purkynka.lunches.sync.LunchesFetcher
import cz.selnebex.purkynka.lunches.sync.LunchesSync
import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.provider.ContentProviderPreferencesProvider
import eu.solvator.utils.data.preferences.support.*
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import org.json.JSONException
import java.io.IOException

// Each account's lunches as its last sync got them; LunchesDataProvider keeps them.
class LunchesData private constructor(private val context: Context) : PreferencesData<ContentProviderSharedPreferences>(
        context, ContentProviderPreferencesProvider(context, LunchesSync.AUTHORITY)) {

    enum class SyncResult { SUCCESS, FAIL_LOGIN, FAIL_CONNECTION, FAIL_UNKNOWN }

    /**
     * Returns null when nothing has been stored for the account.
     */
    private fun load(accountId: String) =
            preferences.getString(DATA + accountId, null)?.let { json.parse(LunchesAccountData.serializer(), it) }

    /**
     * Means only that a data key exists. It does not depend on the last sync result.
     */
    fun isDataValid(accountId: String) = preferences.contains(DATA + accountId)

    fun getLunches(accountId: String) = load(accountId)?.lunches ?: emptyList()

    // NaN before the first sync.
    fun getCredit(accountId: String) = load(accountId)?.credit ?: Float.NaN

    fun getPrices(accountId: String) = load(accountId)?.prices

    /**
     * Before the first sync, the list is empty, so this returns false.
     */
    fun hasOrder(accountId: String) = getLunches(accountId).any { it.orderedOption != null }

    // Whether the credit pays for some lunch; true while it is not known.
    fun canOrder(accountId: String) = load(accountId)?.run { prices.any { it <= credit } } ?: true

    /**
     * valueOf throws if the stored name matches no constant.
     */
    fun getSyncResult(accountId: String) = preferences.getString(SYNC_RESULT + accountId, null)?.let { SyncResult.valueOf(it) }

    // Blocks while it downloads.
    fun sync(accountId: String): SyncResult {
        val result = try {
            // Missing credentials take the same path as a wrong login and give FAIL_LOGIN.
            val credentials = LunchesLoginData.instance.getCredentials(accountId) ?: throw WrongLoginDataException()
            val data = LunchesParser.parseLunches(LunchesFetcher.canteen("lunches", credentials))
            // The old days are read before they are overwritten. They are null on the first sync,
            // so the first sync posts no notifications.
            val old = if (isDataValid(accountId)) getLunches(accountId) else null
            preferences.edit().putString(DATA + accountId, json.stringify(LunchesAccountData.serializer(), data)).apply()
            if (old != null) LunchesChangesNotifier.notifyChanges(context, accountId, old, data.lunches)
            SyncResult.SUCCESS
        } catch (e: WrongLoginDataException) {
            SyncResult.FAIL_LOGIN
        } catch (e: IOException) {
            SyncResult.FAIL_CONNECTION
        } catch (e: JSONException) {
            SyncResult.FAIL_UNKNOWN
        }
        // Written for success and for each caught failure. Any other exception leaves without
        // recording a result.
        preferences.edit().putString(SYNC_RESULT + accountId, result.name).apply()
        return result
    }

    /**
     * Removes both keys of the account, so isDataValid turns false.
     */
    fun remove(accountId: String) = preferences.edit().remove(DATA + accountId).remove(SYNC_RESULT + accountId).apply()

    private class Getter : PreferencesGetterAbs<LunchesData>() {
        override fun get() = instance
    }

    companion object : PreferencesCompanionObject<LunchesData>("LunchesData", ::LunchesData, ::Getter) {
        private const val DATA = "data_"
        private const val SYNC_RESULT = "sync_result_"
        private val json = Json(JsonConfiguration.Stable)
    }
}
