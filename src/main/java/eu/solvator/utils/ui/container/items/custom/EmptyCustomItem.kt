package eu.solvator.utils.ui.container.items.custom

import android.content.Context
import eu.solvator.utils.R

// The row shown while more items load: its layout is only a progress bar.
class EmptyCustomItem : CustomItem() {

    override fun getLayoutResId(context: Context) = R.layout.solvator_item_loading

    /**
     * The layout has nothing to bind.
     */
    override fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int) = Unit
}
