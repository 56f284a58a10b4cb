/*
 * Dashboard card for one new lunch day. Its title carries the day's short date, and its text lists
 * the option names. A click opens LunchOptionsGroupActivity for that account and day.
 */
package cz.selnebex.purkynka.lunches.dashboard

import android.content.Context
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup.Companion.dateStrShort
import cz.selnebex.purkynka.lunches.ui.LunchOptionsGroupActivity
import eu.solvator.utils.getFormattedText
import eu.solvator.utils.notifications.manager.NotifyId

class NewLunchDashboardItem(val id: NotifyId, private val accountId: String, private val group: LunchOptionsGroup) : DashboardItem() {

    override fun getTitle(context: Context) = context.getFormattedText(R.string.lunches_dashboard_new_title, group.dateStrShort)

    /**
     * One option name per line. Null options give empty text.
     */
    override fun getText(context: Context) = group.options.orEmpty().joinToString("\n") { it.name }

    override fun onClick(context: Context) = context.startActivity(LunchOptionsGroupActivity.createIntent(context, accountId, group))
}
