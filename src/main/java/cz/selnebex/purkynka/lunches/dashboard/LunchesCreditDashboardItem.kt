/*
 * Dashboard card with a fixed title that shows the given credit, formatted through the
 * lunches_dashboard_credit_text resource.
 */
package cz.selnebex.purkynka.lunches.dashboard

import android.content.Context
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.dashboard.DashboardItem
import eu.solvator.utils.getFormattedText

class LunchesCreditDashboardItem(private val credit: Float) : DashboardItem() {

    override fun getTitle(context: Context) = context.getText(R.string.lunches_dashboard_credit_title)

    override fun getText(context: Context) = context.getFormattedText(R.string.lunches_dashboard_credit_text, credit)
}
