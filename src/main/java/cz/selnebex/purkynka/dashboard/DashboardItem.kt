/*
 * Base for dashboard cards: every bind reads the title and text from the subclass and routes taps
 * to onClick.
 */
package cz.selnebex.purkynka.dashboard

import android.content.Context
import cz.selnebex.purkynka.R
import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder
import kotlinx.android.synthetic.main.item_dashboard.*

// A dashboard card: a title, a text and what a tap on it does.
abstract class DashboardItem : CustomItem() {

    abstract fun getTitle(context: Context): CharSequence

    abstract fun getText(context: Context): CharSequence

    // By default a tap does nothing.
    open fun onClick(context: Context) = Unit

    override fun getLayoutResId(context: Context) = R.layout.item_dashboard

    override fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int) {
        holder.txtDashboardTitle.text = getTitle(holder.context)
        holder.txtDashboardText.text = getText(holder.context)
        // The tapped view's context is passed, so onClick works with the screen that shows the
        // card.
        holder.containerView.setOnClickListener { onClick(it.context) }
    }
}
