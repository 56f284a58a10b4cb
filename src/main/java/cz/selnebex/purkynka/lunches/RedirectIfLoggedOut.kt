package cz.selnebex.purkynka.lunches

suspend fun redirectIfLoggedOut(self: suspend () -> LunchesBurzaFragment) {
    // await load, then switch to login screen if the view still exists
    self().loadAsync()?.await()
    // Fetched again after the await, because the fragment instance may have changed while loading.
    val fragment = self()
    if (!fragment.isLoggingOut && fragment.view != null) {
        fragment.switchFragment(LunchesLoginFragment::class.java)
    }
}
