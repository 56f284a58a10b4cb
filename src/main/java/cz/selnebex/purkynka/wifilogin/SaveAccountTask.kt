/*
 * Writes an account's username and password on a background thread, showing the holder's loading
 * state until the write finishes and a further half second passes.
 */
package cz.selnebex.purkynka.wifilogin

import cz.selnebex.purkynka.wifilogin.save.WifiLoginData
import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.coroutines.experimental.delay
import org.jetbrains.anko.coroutines.experimental.bg

suspend fun saveAccount(holder: LoadingViewHolder, accountId: String, username: String, password: String) {
    with(holder) {
        showLoading()

        // The caller suspends here, so showLoading and hideLoading run in the caller's coroutine
        // context.
        bg {
            WifiLoginData.loginData.save(accountId, username, password)
        }.await()

        delay(500)

        hideLoading()
    }
}
