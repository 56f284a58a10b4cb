package cz.selnebex.purkynka.wifilogin

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.async
import android.content.Context
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.coroutines.experimental.Ref

class DoResumeCoroutine(private val fragment: WifiLoginFragment, private val self: Ref<WifiLoginFragment>, private val appContext: Context) {
	// Loads each value on the background pool and stores it through the fragment reference, then refreshes it.
	suspend fun CoroutineScope.start() {
		self().isAppAccount = async(POOL) { DoResumeAccountCoroutine(appContext).run { start() } }.await() == fragment.accountHolder.account
		// Without an account id, no login counts as saved.
		self().hasSavedLogin = self().accountHolder.accountId?.let { async(POOL) { hasLoginData(it) }.await() } ?: false
		// Without an account id, the username becomes an empty string, never null.
		self().savedUsername = self().accountHolder.accountId?.let { async(POOL) { loadUsername(it) }.await() }.orEmpty()
		// loginCount stays null when there is no account id.
		self().loginCount = self().accountHolder.accountId?.let { async(POOL) { loadLoginCount(it) }.await() }
		// Runs only after every value above has been awaited.
		self().refresh()
	}
}
