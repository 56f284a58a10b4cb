package cz.selnebex.purkynka.lunches

import android.view.View
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.Ref

/**
 * Same as the Monday handler, but waits on the tuesday job before refreshing; a null job refreshes
 * at once.
 */
internal class LunchesOrderFragmentUpdateUiSyncResult3(private val self: Ref<LunchesOrderFragment>) : (View) -> Unit {
    override fun invoke(v: View) {
        launch(UI) {
            // Wait for the pending job, if any, before refreshing
            self().tuesday?.b()
            self().refresh(true)
        }
    }
}
