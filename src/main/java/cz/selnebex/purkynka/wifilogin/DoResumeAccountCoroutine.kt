/*
 * Gives a coroutine the first account AccountsManager lists for the app context.
 */
package cz.selnebex.purkynka.wifilogin

import android.accounts.Account
import android.content.Context
import cz.selnebex.purkynka.account.AccountsManager
import kotlinx.coroutines.experimental.CoroutineScope

/**
 * Call start within run, which brings both receivers into scope.
 */
class DoResumeAccountCoroutine(private val appContext: Context) {
	// Null while no account has been made.
	suspend fun CoroutineScope.start(): Account? = AccountsManager.getAccounts(appContext).firstOrNull()
}
