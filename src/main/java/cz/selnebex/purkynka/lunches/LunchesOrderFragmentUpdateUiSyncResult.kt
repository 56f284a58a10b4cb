/*
 * Builds a click handler that retries a forced sync on the UI thread.
 */
package cz.selnebex.purkynka.lunches

import android.view.View
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.Ref

/**
 * @see LunchesOrderFragment.updateUi
 */
internal fun retrySyncAction(self: Ref<LunchesOrderFragment>): ((View) -> Unit) = { _: View ->
    launch(UI) {
        // Waits for any running update before syncing.
        self().updateJob?.join()
        self().requestSync(true)
    }
}
