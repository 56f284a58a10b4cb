package cz.selnebex.purkynka.grades.dashboard

import android.content.Context
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.grades.GradesFragment
import eu.solvator.utils.baseActivity
import eu.solvator.utils.ui.activity.navigation.NavigationActivity

class GradesLoginDashboardItem : DashboardItem() {

    override fun getTitle(context: Context): CharSequence = context.getString(R.string.grades_title)

    override fun getText(context: Context): CharSequence = context.getString(R.string.grades_dashboard_login)

    override fun onClick(context: Context) = openGrades(context)
}

internal fun openGrades(context: Context) =
        (context.baseActivity as NavigationActivity).switchFragment(GradesFragment::class.java)
