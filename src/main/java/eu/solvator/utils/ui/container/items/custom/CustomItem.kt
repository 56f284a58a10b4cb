package eu.solvator.utils.ui.container.items.custom

import android.content.Context

/**
 * The layout id also serves as the view type, so items sharing a layout must bind any view of it.
 */
abstract class CustomItem {

    abstract fun getLayoutResId(context: Context): Int

    abstract fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int)

    // Widgets draw the item through RemoteViews; items shown in a widget override both members.
    open fun getRemoteLayoutResId(context: Context): Int = getLayoutResId(context)

    open fun onBindRemoteViewHolder(holder: CustomItemRemoteViewHolder, itemPosition: Int): Unit =
            throw UnsupportedOperationException("${javaClass.name} can't be shown in a widget")
}
