package cz.selnebex.purkynka.wifilogin

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.async
import android.content.Context
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.coroutines.experimental.Ref

class DoResumeCoroutine(private val fragment: WifiLoginFragment, private val self: Ref<WifiLoginFragment>, private val appContext: Context) {
	// Loads each value on the background pool and stores it through the fragment reference, then refreshes it.
	suspend fun CoroutineScope.start() {
		self().account = async(POOL) { DoResumeAccountCoroutine(appContext).run { start() } }.await() == fragment.accountHolder.account
		// Without an account id, Wi-Fi counts as disabled.
		self().isWifiEnabled = self().accountHolder.accountId?.let { async(POOL) { hasLoginData(it) }.await() } ?: false
		// Without an account id, the SSID becomes an empty string, never null.
		self().ssid = self().accountHolder.accountId?.let { async(POOL) { loadLoginData(it) }.await() }.orEmpty()
		// signalLevel stays null when there is no account id.
		self().signalLevel = self().accountHolder.accountId?.let { async(POOL) { loadWifiData(it) }.await() }
		// Runs only after every value above has been awaited.
		self().refresh()
	}
}
