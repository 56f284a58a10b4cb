package cz.selnebex.purkynka.lunches.ui

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.lunches.getLunchOptions
import eu.solvator.utils.ui.container.items.custom.CustomItemRemoteViewHolder
import java.util.Calendar

// Shows the next day with lunches (today included) and its ordered lunch.
class LunchesWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val accountId = ActiveAccountHolder(context).accountId ?: return
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val group = getLunchOptions(accountId)?.filter { it.date >= today }?.minBy { it.date } ?: return
        val item = LunchOptionsGroupItem(accountId, group)
        appWidgetIds.forEach { id ->
            val views = RemoteViews(context.packageName, item.getRemoteLayoutResId(context))
            item.onBindRemoteViewHolder(CustomItemRemoteViewHolder(context, views), 0)
            appWidgetManager.updateAppWidget(id, views)
        }
    }

    companion object {
        fun refresh(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, LunchesWidgetProvider::class.java))
            if (ids.isNotEmpty()) LunchesWidgetProvider().onUpdate(context, manager, ids)
        }
    }
}
