/*
 * Pairs a context with the RemoteViews an item fills in a widget.
 */
package eu.solvator.utils.ui.container.items.custom

import android.content.Context
import android.widget.RemoteViews

class CustomItemRemoteViewHolder(val context: Context, val remoteViews: RemoteViews)
