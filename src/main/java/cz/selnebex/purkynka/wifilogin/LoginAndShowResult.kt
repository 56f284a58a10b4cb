/*
 * Runs one Wi-Fi login attempt behind a loading indicator and reports its outcome in a Snackbar.
 * The credentials come either from loadCredentials or from the arguments. A missing user or
 * password skips the login and shows an error instead. The indicator is hidden after a half-second
 * pause on every path.
 */
package cz.selnebex.purkynka.wifilogin

import android.support.design.widget.Snackbar
import android.view.View

import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.wifilogin.load.WifiLoginFetcher
import cz.selnebex.purkynka.wifilogin.load.WifiLoginFetcher.ForceLogin.ASK
import cz.selnebex.purkynka.wifilogin.load.WifiLoginFetcher.LoginResult.FAIL_CONNECTION
import cz.selnebex.purkynka.wifilogin.load.WifiLoginFetcher.LoginResult.FAIL_NO_LOGIN_PAGE
import cz.selnebex.purkynka.wifilogin.load.WifiLoginFetcher.LoginResult.SUCCESS

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder

import kotlinx.coroutines.experimental.delay

import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.bg

internal suspend inline fun loginAndShowResult(
        holder: LoadingViewHolder,
        useSavedLogin: Boolean,
        accountId: String,
        username: String?,
        password: String?,
        boxScrollViewRef: Ref<View>,
        view: View
) {
    holder.showLoading()
    // Stored credentials are read in background, otherwise the given ones are used
    val (user, pass) = if (useSavedLogin) loadCredentials(accountId) else username to password
    // If either value is null, for example a username given without a password, the
    // retrieval-failure message is shown.
    if (user == null || pass == null)
        Snackbar.make(boxScrollViewRef(), R.string.snackbar_failed_to_retrieve_login_data, Snackbar.LENGTH_LONG).show()
    else {
        // ASK is passed as the ForceLogin mode, and the call suspends until the fetcher's result
        // is ready.
        val result = WifiLoginFetcher.login(view.context, user, pass, ASK).await()
        // Any result other than these three shows no message.
        when (result) {
            SUCCESS -> Snackbar.make(boxScrollViewRef(), R.string.snackbar_wifi_logging_success, Snackbar.LENGTH_LONG).show()
            FAIL_CONNECTION -> Snackbar.make(boxScrollViewRef(), R.string.snackbar_wifi_logging_fail, Snackbar.LENGTH_LONG).show()
            FAIL_NO_LOGIN_PAGE -> Snackbar.make(boxScrollViewRef(), R.string.snackbar_wifi_logging_fail_no_page, Snackbar.LENGTH_LONG).show()
        }
    }
    // Keeps the indicator visible for half a second after the outcome is shown.
    delay(500)
    holder.hideLoading()
}
