/*
 * Shows the loading indicator while logging the account out, and switches to the login screen only
 * when logout returns true.
 */
package cz.selnebex.purkynka.lunches

import android.content.Context
import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.delay

suspend fun CoroutineScope.logoutAndRedirect(holder: LoadingViewHolder, appContext: Context, accountId: String, self: suspend () -> LunchesBurzaFragment) {
    holder.showLoading()
    if (LunchesLoginFragment.logout(appContext, accountId))
        self().switchFragment(LunchesLoginFragment::class.java)
    // The indicator is hidden 500 ms later, whatever the logout result.
    delay(500)
    holder.hideLoading()
}
