/*
 * Shows debug entries in a divided RecyclerView. Subclasses add entries by overriding
 * prepareDebugItems, which runs once in onCreate, and the entries appear in list order; the base
 * entry opens IssuesActivity.
 */
package eu.solvator.utils.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import eu.solvator.utils.R
import eu.solvator.utils.log.issue.ui.IssuesActivity
import eu.solvator.utils.ui.container.adapter.CustomItemAdapter
import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder
import eu.solvator.utils.ui.container.recycler.Recycler

open class BaseDebugActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val items = mutableListOf<CustomItem>()
        // Items are collected before the adapter is filled, so later additions to this list are
        // not shown.
        prepareDebugItems(items)
        val adapter = CustomItemAdapter<CustomItem>(this)
        adapter.createEditor().apply { addAll(items) }.finishEditing(null)
        setContentView(Recycler.inflate().withItemDivider().on(layoutInflater, null, false).setAdapter(adapter).baseView)
    }

    /**
     * Overriding without calling super drops the issues entry.
     */
    open fun prepareDebugItems(items: MutableList<CustomItem>) {
        items.add(IssuesItem())
    }

    // Opens the list of logged issues.
    private class IssuesItem : CustomItem() {
        override fun getLayoutResId(context: Context) = R.layout.solvator_item_debug_issues

        /**
         * The click listener covers the whole row.
         */
        override fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int) = holder.containerView.setOnClickListener {
            it.context.startActivity(Intent(it.context, IssuesActivity::class.java))
        }
    }
}
