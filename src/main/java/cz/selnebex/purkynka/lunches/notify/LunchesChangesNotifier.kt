/*
 * Posts lunch-change notifications in the account's notify group on CHANNEL.
 * LunchesLoginFragment.logout cancels them on the same channel. Each notification stores its day
 * as JSON in the extras, so parseGroup can rebuild the LunchOptionsGroup later.
 */
package cz.selnebex.purkynka.lunches.notify

import android.content.Context
import android.os.Bundle
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.notify.AccountNotifyGroup
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup.Companion.dateStrShort
import eu.solvator.utils.notifications.manager.NotificationManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

object LunchesChangesNotifier {

    const val CHANNEL = "cz.selnebex.purkynka.lunches.notify.changes"

    private const val EXTRA_GROUP = "group"
    private val json = Json(JsonConfiguration.Stable)

    // One notification for each day that is new or whose menu differs from the last sync.
    fun notifyChanges(context: Context, accountId: String, old: List<LunchOptionsGroup>, new: List<LunchOptionsGroup>) {
        // Days are matched by date. For example, with old days A and B and new days B (changed)
        // and C, B is posted because it differs and C because it has no match. Days found only in
        // the old list are ignored.
        new.filter { group -> old.firstOrNull { it.date == group.date }?.isDifferentFrom(group) ?: true }
                .forEach { group ->
                    NotificationManager.post(context, AccountNotifyGroup.idFor(accountId), CHANNEL,
                            Bundle().apply { putString(EXTRA_GROUP, json.stringify(LunchOptionsGroup.serializer(), group)) },
                            context.getString(R.string.lunches_dashboard_new_title, group.dateStrShort),
                            group.options?.joinToString { it.name } ?: "")
                }
    }

    /**
     * Returns null when the extras hold no group.
     */
    fun parseGroup(extras: Bundle): LunchOptionsGroup? =
            extras.getString(EXTRA_GROUP)?.let { json.parse(LunchOptionsGroup.serializer(), it) }
}
