/*
 * Logs an account out of grades behind a loading indicator, then cancels that account's
 * grade-change notifications.
 */
package cz.selnebex.purkynka.grades

import android.content.Context
import cz.selnebex.purkynka.account.notify.AccountNotifyGroup
import cz.selnebex.purkynka.grades.save.GradesLoginData
import eu.solvator.utils.notifications.manager.NotificationManager
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.delay
import org.jetbrains.anko.coroutines.experimental.bg

suspend fun CoroutineScope.logoutGrades(action: GradesFragment.LogoutHandler, accountId: String, appContext: Context) {
    action.holder.showLoading()
    // Runs in the background and is awaited, so notifications are cancelled only after logout
    // completes.
    bg {
        GradesLoginData.instance.logout(accountId)
    }.await()

    NotificationManager.cancelAll(appContext,
            AccountNotifyGroup.idFor(accountId),
            "cz.selnebex.purkynka.grades.notify.changes")

    // Keeps the indicator visible for at least half a second.
    delay(500)
    action.holder.hideLoading()
}
