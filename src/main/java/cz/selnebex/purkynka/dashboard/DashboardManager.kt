/*
 * Base for the dashboard parts that put cards into the shared adapter.
 */
package cz.selnebex.purkynka.dashboard

import android.content.Context
import cz.selnebex.purkynka.account.ActiveAccountHolder
import eu.solvator.utils.ui.container.adapter.MultiAdapter
import kotlinx.coroutines.experimental.Job

abstract class DashboardManager(
        protected val context: Context,
        protected val accountHolder: ActiveAccountHolder,
        protected val adapter: MultiAdapter<DashboardItem>
) {

    /**
     * Each step may run asynchronously and return its Job, or return null.
     */
    abstract fun register(): Job?

    abstract fun unregister(): Job?

    abstract fun update(): Job?
}
