/*
 * Handles a click that moves from the current lunch to the next one for the same options name and
 * group. The lookup runs off the main thread between showing and hiding a loading indicator. When
 * nothing is found, a long snackbar says so and the user stays on the current screen. Otherwise a
 * new activity is opened for the found lunch and the current one is finished.
 */
package cz.selnebex.purkynka.lunches.ui

import android.support.design.widget.Snackbar
import android.view.View
import android.widget.Button

import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import cz.selnebex.purkynka.R

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.bg

internal class NextLunchClickListener(private val loadingHolder: LoadingViewHolder,
                                      private val optionsName: String,
                                      private val group: LunchOptionsGroup,
                                      private val activityProvider: Ref<LunchOptionsGroupActivity>) : View.OnClickListener {
    override fun onClick(v: View) {
        launch(UI) {
            loadingHolder.showLoading()
            val nextLunch = bg { findNextLunch(optionsName, group) }.await()
            if (nextLunch == null) {
                // The snackbar needs an anchor view inside the activity layout; the non-null
                // assertion throws if the button is missing.
                val view = activityProvider().findViewById<Button>(R.id.butPrevious)!!
                Snackbar.make(view,
                        R.string.snackbar_lunches_no_next_lunch, Snackbar.LENGTH_LONG)
                        .show()
                loadingHolder.hideLoading()
                // Leaves only this coroutine, so the later hideLoading is not reached twice.
                return@launch
            }
            activityProvider()
                    .run {
                        startActivity(LunchOptionsGroupActivity.createIntent(this, optionsName, nextLunch))
                        // Finishing the current activity replaces it with the next one instead of
                        // stacking screens on each click.
                        finish()
                    }
            loadingHolder.hideLoading()
        }
    }
}
