/*
 * Lets callers toggle a list's refreshing indicator, returning a manager for chaining.
 */
package eu.solvator.utils.ui.container.recycler.manager

interface RecyclerManager {

    fun setRefreshing(refreshing: Boolean): RecyclerManager
}
