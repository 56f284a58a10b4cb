package cz.selnebex.purkynka.wifilogin

import android.accounts.Account
import android.content.Context
import cz.selnebex.purkynka.account.AccountsManager
import kotlinx.coroutines.experimental.CoroutineScope

class DoResumeAccountCoroutine(private val appContext: Context) {
	/**
	 * first() throws on an empty account list instead of returning null, so at least one account
	 * must exist.
	 */
	suspend fun CoroutineScope.start(): Account? = AccountsManager.getAccounts(appContext).first()
}
