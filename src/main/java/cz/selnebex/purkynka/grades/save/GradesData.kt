/*
 * Per-account grades store in the preferences file "GradesData", with keys suffixed by the account
 * id. sync uses the saved credentials and records its result, while login uses the typed ones and
 * saves them on success. Both end in fetch, which downloads, replaces the stored JSON, compares
 * the grades with the old copy and posts a notification when new ones appear.
 */
package cz.selnebex.purkynka.grades.save

import android.content.Context
import android.content.SharedPreferences
import cz.selnebex.purkynka.exceptions.WrongLoginDataException
import cz.selnebex.purkynka.grades.data.Subject
import cz.selnebex.purkynka.grades.load.GradesFetcher
import cz.selnebex.purkynka.grades.notify.GradesChangesNotifyChannel
import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.*
import java.io.IOException

class GradesData private constructor(private val context: Context) : PreferencesData<SharedPreferences>(context,
        SharedPreferencesProvider(context, "GradesData", 0)) {

    enum class SyncResult { SUCCESS, FAIL_LOGIN, FAIL_CONNECTION }

    // Subjects by Semester.value.
    fun getGrades(accountId: String): Map<Int, List<Subject>> =
            preferences.getString("grades_$accountId", null)?.let { GradesFetcher.parse(it) }.orEmpty()

    /**
     * Null until the first sync has stored a result.
     */
    fun getLastSyncResult(accountId: String): SyncResult? =
            preferences.getString("sync_$accountId", null)?.let { SyncResult.valueOf(it) }

    fun sync(accountId: String): SyncResult {
        // Without saved credentials the answer is FAIL_LOGIN, and it is not stored.
        val (username, password) = GradesLoginData.instance.loginData.getCredentials(accountId) ?: return SyncResult.FAIL_LOGIN
        return fetch(accountId, username, password).also { preferences.edit().putString("sync_$accountId", it.name).commit() }
    }

    // The credentials are kept only when the server takes them.
    fun login(accountId: String, username: String, password: String): SyncResult =
            fetch(accountId, username, password).also {
                // A login's own result is never written as the last sync result.
                if (it == SyncResult.SUCCESS) GradesLoginData.instance.loginData.save(accountId, username, password)
            }

    fun clear(accountId: String) {
        preferences.edit().remove("grades_$accountId").remove("sync_$accountId").commit()
    }

    /**
     * Synchronized so that two fetches don't interleave their read of the old grades with their
     * write of the new ones.
     */
    @Synchronized
    private fun fetch(accountId: String, username: String, password: String): SyncResult {
        val data = try {
            GradesFetcher.fetch(username, password)
        } catch (e: WrongLoginDataException) {
            return SyncResult.FAIL_LOGIN
        } catch (e: IOException) {
            return SyncResult.FAIL_CONNECTION
        }
        // The first download brings no news: all its grades were there before.
        val old = if (preferences.contains("grades_$accountId")) getGrades(accountId).values.flatten().flatMap { it.grades }.toMutableList() else null
        preferences.edit().putString("grades_$accountId", data).commit()
        // Each old grade is removed once per match, so duplicates count: old 1, 2, 2 and new 1, 2,
        // 2, 3 give only the 3. With no old copy, null == false is false and nothing counts as
        // new.
        val new = GradesFetcher.parse(data).values.flatten().flatMap { it.grades }.filter { old?.remove(it) == false }
        if (new.isNotEmpty()) GradesChangesNotifyChannel.post(context, accountId, new)
        return SyncResult.SUCCESS
    }

    private class Getter : PreferencesGetterAbs<GradesData>() {
        override fun get() = instance
    }

    companion object : PreferencesCompanionObject<GradesData>("GradesData", ::GradesData, ::Getter)
}
