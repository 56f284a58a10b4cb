package cz.selnebex.purkynka.lunches

import android.view.View
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.Ref

/**
 * Click handler that refreshes the fragment through a Ref, so the listener holds no direct
 * fragment reference and reads it anew when run.
 */
internal class LunchesOrderFragmentUpdateUiSyncResult2(private val self: Ref<LunchesOrderFragment>) : (View) -> Unit {
    override fun invoke(v: View) {
        launch(UI) {
            // Wait for the pending job, if any, before refreshing
            self().monday?.b()
            self().refresh(true)
        }
    }
}
