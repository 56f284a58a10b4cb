/*
 * Dashboard screen built from independent managers. Each time the view is created, one adapter and
 * one account holder are made and passed to every manager. The managers are then registered and
 * fill the adapter with cards, and the adapter is shown in a Recycler. When the view is destroyed,
 * the managers are unregistered and dropped, so a new view starts with new ones.
 */
package cz.selnebex.purkynka.dashboard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.feedback.dashboard.ErrorFeedbackDashboardManager
import cz.selnebex.purkynka.lunches.dashboard.LunchesCreditDashboardManager
import cz.selnebex.purkynka.lunches.dashboard.NewLunchesDashboardManager
import cz.selnebex.purkynka.grades.dashboard.GradesLoginDashboardManager
import cz.selnebex.purkynka.grades.dashboard.NewGradesDashboardManager
import cz.selnebex.purkynka.grades.dashboard.SubjectsAverageDashboardManager
import cz.selnebex.purkynka.update.dashboard.UpdateCheckDashboardManager
import cz.selnebex.purkynka.update.dashboard.VersionChangesDashboardManager
import eu.solvator.utils.ui.activity.navigation.NavigationFragment
import eu.solvator.utils.ui.container.adapter.MultiAdapter
import eu.solvator.utils.ui.container.recycler.Recycler
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder

class DashboardFragment : NavigationFragment(DefaultLoadingViewHolder::class.java) {

    private val managers = mutableListOf<DashboardManager>()

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val adapter = MultiAdapter<DashboardItem>(context)
        val accountHolder = ActiveAccountHolder(context)
        // Takes a manager constructor so that every manager is built with the same context,
        // account holder and adapter.
        fun add(manager: (Context, ActiveAccountHolder, MultiAdapter<DashboardItem>) -> DashboardManager) =
                managers.add(manager(context, accountHolder, adapter))

        // One line per dashboard manager.
        add(::UpdateCheckDashboardManager)
        add(::VersionChangesDashboardManager)
        add(::ErrorFeedbackDashboardManager)
        add(::LunchesCreditDashboardManager)
        add(::NewLunchesDashboardManager)
        add(::GradesLoginDashboardManager)
        add(::NewGradesDashboardManager)
        add(::SubjectsAverageDashboardManager)

        // Registered only after all are built; the Jobs they return are not awaited.
        managers.forEach { it.register() }
        return Recycler.inflate().on(inflater, container, false)
                .setEmptyText(R.string.dashboard_empty)
                .setAdapter(adapter)
                .baseView
    }

    override fun onDestroyView() {
        managers.forEach { it.unregister() }
        // Without clearing, a recreated view would register and later unregister the old managers
        // again.
        managers.clear()
        super.onDestroyView()
    }
}
