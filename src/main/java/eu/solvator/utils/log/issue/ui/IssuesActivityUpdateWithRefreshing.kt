/*
 * Runs the issue update, then turns off the refreshing state of the activity's recycler, if there
 * is one.
 */
package eu.solvator.utils.log.issue.ui

import org.jetbrains.anko.coroutines.experimental.Ref

internal suspend fun Ref<IssuesActivity>.updateWithRefreshing() {
    this().update().join()
    this().recycler()?.setRefreshing(false)
}
