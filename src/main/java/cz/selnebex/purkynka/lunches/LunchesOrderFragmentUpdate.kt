/*
 * Refreshes the order fragment for the current account by running each lookup as a background
 * task, awaited one after another, then cancels that account's change notifications and redraws
 * the UI. The fragment is read again through the Ref after each suspension.
 */
package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.account.notify.AccountNotifyGroup
import cz.selnebex.purkynka.lunches.save.LunchesData
import eu.solvator.utils.notifications.manager.NotificationManager
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.support.v4.ctx

/**
 * @see LunchesOrderFragment.update
 */
internal suspend fun updateTask(self: Ref<LunchesOrderFragment>) {
    // With no account, hasOrder falls back to false and canOrder to true.
    self().hasOrder = self().accountHolder.accountId?.let { bg { LunchesData.instance.hasOrder(it) }.await() } ?: false
    self().canOrder = self().accountHolder.accountId?.let { bg { LunchesData.instance.canOrder(it) }.await() } ?: true
    self().credit = self().accountHolder.accountId?.let { bg { LunchesData.instance.getCredit(it) }.await() }
    self().prices = self().accountHolder.accountId?.let { bg { LunchesData.instance.getPrices(it) }.await() }
    // Until sync has finished, the result is reported as SUCCESS; only after that is the stored
    // result read.
    self().syncResult = if (!self().syncFinished) LunchesData.SyncResult.SUCCESS
            else self().accountHolder.accountId?.let { bg { LunchesData.instance.getSyncResult(it) }.await() }

    self().accountHolder.accountId?.let { accountData ->
        NotificationManager.cancelAll(
                // Skips the refresh when the fragment has no view or context
                self().takeIf { it.view != null }?.ctx ?: return@let,
                AccountNotifyGroup.idFor(accountData),
                "cz.selnebex.purkynka.lunches.notify.changes"
        )
    }

    self().updateUi()
}
