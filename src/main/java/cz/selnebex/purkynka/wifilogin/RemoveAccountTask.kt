/*
 * Deletes an account's stored credentials on a background thread while the holder shows its
 * loading state, then hides it.
 */
package cz.selnebex.purkynka.wifilogin

import cz.selnebex.purkynka.wifilogin.save.WifiLoginData
import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.coroutines.experimental.delay
import org.jetbrains.anko.coroutines.experimental.bg

suspend fun removeAccount(holder: LoadingViewHolder, accountId: String) {
    with(holder) {
        showLoading()

        bg {
            WifiLoginData.loginData.removeCredentials(accountId)
        }.await()

        // Keeps the loading state visible for 500 ms after the removal completes, even when it
        // finishes instantly.
        delay(500)

        hideLoading()
    }
}
