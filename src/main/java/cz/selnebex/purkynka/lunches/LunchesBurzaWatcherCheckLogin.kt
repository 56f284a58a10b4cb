/*
 * Awaits the fragment's update, then shows the login fragment if logged out and the view exists.
 */
package cz.selnebex.purkynka.lunches

import org.jetbrains.anko.coroutines.experimental.Ref

internal suspend fun checkLogin(self: Ref<LunchesBurzaWatcherFragment>) {
    self().update().join()
    val fragment = self()
    if (!fragment.loggedIn && fragment.view != null)
        fragment.switchFragment(LunchesLoginFragment::class.java)
}
