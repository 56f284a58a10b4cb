/*
 * Wraps a row view as a LayoutContainer for synthetic view lookups and exposes that view's
 * context.
 */
package eu.solvator.utils.ui.container.items.custom

import android.content.Context
import android.view.View
import kotlinx.android.extensions.LayoutContainer

class CustomItemViewHolder(override val containerView: View) : LayoutContainer {

    val context: Context
        get() = containerView.context
}
