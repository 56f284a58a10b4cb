/*
 * A dashboard card that announces a newer version, with its text formatted from that version's
 * name and then its code.
 */
package cz.selnebex.purkynka.update.dashboard

import android.content.Context
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.dashboard.DashboardItem
import eu.solvator.utils.getFormattedText

class UpdateAvailableDashboardItem(private val code: Int, private val name: String) : DashboardItem() {

    override fun getTitle(context: Context) = context.getText(R.string.update_dashboard_title)

    override fun getText(context: Context) = context.getFormattedText(R.string.update_dashboard_text, name, code)
}
