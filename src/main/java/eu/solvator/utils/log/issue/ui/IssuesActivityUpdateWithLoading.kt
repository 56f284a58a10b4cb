/*
 * Shows the loading indicator, runs the issue update, and hides the indicator once that update
 * finishes.
 */
package eu.solvator.utils.log.issue.ui

import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import org.jetbrains.anko.coroutines.experimental.Ref

internal suspend fun LoadingViewHolder.updateWithLoading(self: Ref<IssuesActivity>) {
    showLoading()
    self().update().join()
    hideLoading()
}
