package cz.selnebex.purkynka.lunches.dashboard

import android.content.Context
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.lunches.LunchesOrderFragment
import eu.solvator.utils.baseActivity
import eu.solvator.utils.getFormattedText
import eu.solvator.utils.ui.activity.navigation.NavigationActivity

class LunchesCreditDashboardItem(private val credit: Float) : DashboardItem() {

    override fun getTitle(context: Context) = context.getText(R.string.lunches_dashboard_credit_title)

    override fun getText(context: Context) = context.getFormattedText(R.string.lunches_dashboard_credit_text, credit)

    override fun onClick(context: Context) {
        (context.baseActivity as? NavigationActivity)?.switchFragment(LunchesOrderFragment::class.java)
    }
}
