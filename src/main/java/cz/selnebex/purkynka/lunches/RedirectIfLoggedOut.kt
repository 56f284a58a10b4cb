package cz.selnebex.purkynka.lunches

suspend fun redirectIfLoggedOut(self: suspend () -> LunchesBurzaFragment) {
    // await load, then switch to login screen if still logged out and the view still exists
    val loggedIn = self().loadAsync()?.await()
    // Fetched again after the await, because the fragment instance may have changed while loading.
    val fragment = self()
    if (loggedIn != true && !fragment.isLoggingOut && fragment.view != null) {
        fragment.switchFragment(LunchesLoginFragment::class.java)
    }
}
