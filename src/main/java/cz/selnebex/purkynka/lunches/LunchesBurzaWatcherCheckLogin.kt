package cz.selnebex.purkynka.lunches

import org.jetbrains.anko.a.a.b

/**
 * Waits for the fragment's job before reading login, then opens the login screen only while the
 * fragment still has a view.
 */
private suspend fun checkLogin(self: b<LunchesBurzaWatcherFragment>) {
    self.a().job.join()
    val fragment = self.a()
    if (!fragment.login && fragment.view != null)
        fragment.switchFragment(LunchesLoginFragment::class.java)
}
