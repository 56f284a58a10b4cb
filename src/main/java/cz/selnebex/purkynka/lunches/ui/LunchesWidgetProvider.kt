/*
 * Fills every home-screen widget with the active account's first lunch day that has not yet
 * passed, bound the same way as the list item. With no active account or no such day, the widgets
 * are left as they are. refresh lets other code redraw the widgets outside the system's update
 * cycle, and does nothing when no widget is placed.
 */
package cz.selnebex.purkynka.lunches.ui

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.lunches.getLunchOptions
import eu.solvator.utils.ui.container.items.custom.CustomItemRemoteViewHolder
import java.util.concurrent.TimeUnit

class LunchesWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val accountId = ActiveAccountHolder(context).accountId ?: return
        // A day's date is its midnight, so today's is less than a day ago.
        val group = getLunchOptions(accountId)?.filter { it.date > System.currentTimeMillis() - DAY }?.minBy { it.date } ?: return
        val item = LunchOptionsGroupItem(accountId, group)
        appWidgetIds.forEach { id ->
            val views = RemoteViews(context.packageName, item.getRemoteLayoutResId(context))
            item.onBindRemoteViewHolder(CustomItemRemoteViewHolder(context, views), 0)
            appWidgetManager.updateAppWidget(id, views)
        }
    }

    companion object {
        /**
         * For example, the cutoff is now minus 86 400 000 ms. A day dated yesterday at midnight is
         * older than that and is filtered out.
         */
        private val DAY = TimeUnit.DAYS.toMillis(1)

        fun refresh(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, LunchesWidgetProvider::class.java))
            if (ids.isNotEmpty()) LunchesWidgetProvider().onUpdate(context, manager, ids)
        }
    }
}
