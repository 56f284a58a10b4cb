/*
 * Lets one RecyclerView holder type serve every item, each item binding through the wrapped view.
 */
package eu.solvator.utils.ui.container.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder

class UniversalViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val holder = CustomItemViewHolder(view)
}
