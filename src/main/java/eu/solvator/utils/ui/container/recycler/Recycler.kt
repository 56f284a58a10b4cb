/*
 * Inflates a shared recycler layout and returns a manager over it. The builder records
 * swipe-to-refresh and a divider, then on() inflates the layout, attaches it if asked and applies
 * them. The manager sets a vertical linear layout and lets callers set the empty-state image and
 * texts. It binds a CustomItemAdapter's RecyclerView adapter, and an observer shows or hides the
 * empty view when items are inserted, removed or wholly changed.
 */
package eu.solvator.utils.ui.container.recycler

import android.graphics.drawable.Drawable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import eu.solvator.utils.R
import eu.solvator.utils.ui.container.adapter.CustomItemAdapter
import eu.solvator.utils.ui.container.recycler.manager.RecyclerManager

object Recycler {

    fun inflate() = Builder()

    class Builder internal constructor() {
        private var swipeToRefresh = false
        private var itemDivider = false

        fun withSwipeToRefresh() = apply { swipeToRefresh = true }

        fun withItemDivider() = apply { itemDivider = true }

        // Inflates with attachToRoot false and adds the view by hand; with a null parent and
        // attach true it simply returns a detached view.
        fun on(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): RecyclerManagerImpl {
            val view = inflater.inflate(R.layout.solvator_recycler, parent, false)
            if (attach) parent?.addView(view)
            return RecyclerManagerImpl(view).also {
                it.refreshLayout.isEnabled = swipeToRefresh
                if (itemDivider) it.recyclerView.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
            }
        }
    }

    // The empty view lies over the list without taking touches, so a swipe on it still refreshes.
    class RecyclerManagerImpl internal constructor(val baseView: View) : RecyclerManager {
        val recyclerView = baseView.findViewById<RecyclerView>(R.id.solvator_recycler)!!
        internal val refreshLayout = baseView.findViewById<SwipeRefreshLayout>(R.id.solvator_refresh)!!
        private var adapter: CustomItemAdapter<*>? = null

        private val emptyObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // A missing adapter counts as empty, because a null isEmpty is not false, so the
                // empty view shows until an adapter with items arrives.
                baseView.findViewById<View>(R.id.solvator_empty)!!.visibility = if (adapter?.isEmpty != false) View.VISIBLE else View.GONE
            }

            // Only inserts and removes can change the count; range changes and moves keep the
            // default no-op.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
        }

        init {
            recyclerView.layoutManager = LinearLayoutManager(baseView.context)
        }

        fun setEmptyImage(image: Drawable?) = apply {
            baseView.findViewById<ImageView>(R.id.solvator_empty_image)!!.setImageDrawable(image)
        }

        fun setEmptyText(text: Int) = apply { baseView.findViewById<TextView>(R.id.solvator_empty_text)!!.setText(text) }

        fun setSmallEmptyText(text: Int) = apply { baseView.findViewById<TextView>(R.id.solvator_empty_text_small)!!.setText(text) }

        fun setAdapter(adapter: CustomItemAdapter<*>) = apply {
            // Stops observing the previous adapter first, so an adapter that was swapped out no
            // longer toggles this empty view.
            this.adapter?.recyclerAdapter?.unregisterAdapterDataObserver(emptyObserver)
            this.adapter = adapter
            adapter.recyclerAdapter.registerAdapterDataObserver(emptyObserver)
            recyclerView.adapter = adapter.recyclerAdapter
            // Sets the empty view at once for the new adapter's current items, before any
            // notification arrives.
            emptyObserver.onChanged()
        }

        fun setOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener?) = apply { refreshLayout.setOnRefreshListener(listener) }

        override fun setRefreshing(refreshing: Boolean) = apply { refreshLayout.isRefreshing = refreshing }
    }
}
