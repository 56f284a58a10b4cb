package eu.solvator.utils.ui.container.recycler

import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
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

        fun on(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): RecyclerManagerImpl {
            val view = inflater.inflate(R.layout.solvator_recycler, parent, false)
            if (attach) parent?.addView(view)
            return RecyclerManagerImpl(view, swipeToRefresh, itemDivider)
        }
    }

    // The empty view lies over the list without taking touches, so a swipe on it still refreshes.
    class RecyclerManagerImpl internal constructor(val baseView: View, swipeToRefresh: Boolean, itemDivider: Boolean) : RecyclerManager {
        val recyclerView: RecyclerView = baseView.findViewById(R.id.solvator_recycler)!!
        private val refreshLayout: SwipeRefreshLayout = baseView.findViewById(R.id.solvator_refresh)!!
        private val emptyView: View = baseView.findViewById(R.id.solvator_empty)!!
        private var adapter: CustomItemAdapter<*>? = null

        private val emptyObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = updateEmptyView()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyView()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyView()
        }

        init {
            recyclerView.layoutManager = LinearLayoutManager(baseView.context)
            if (itemDivider) recyclerView.addItemDecoration(DividerItemDecoration(baseView.context, DividerItemDecoration.VERTICAL))
            refreshLayout.isEnabled = swipeToRefresh
        }

        fun setEmptyImage(image: Drawable?) = apply {
            baseView.findViewById<ImageView>(R.id.solvator_empty_image)!!.setImageDrawable(image)
        }

        fun setEmptyText(@StringRes text: Int) = apply {
            baseView.findViewById<TextView>(R.id.solvator_empty_text)!!.setText(text)
        }

        fun setSmallEmptyText(@StringRes text: Int) = apply {
            baseView.findViewById<TextView>(R.id.solvator_empty_text_small)!!.setText(text)
        }

        fun setAdapter(adapter: CustomItemAdapter<*>) = apply {
            this.adapter?.recyclerAdapter?.unregisterAdapterDataObserver(emptyObserver)
            this.adapter = adapter
            adapter.recyclerAdapter.registerAdapterDataObserver(emptyObserver)
            recyclerView.adapter = adapter.recyclerAdapter
            updateEmptyView()
        }

        fun setOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener?) = apply {
            refreshLayout.setOnRefreshListener(listener)
        }

        override fun setRefreshing(refreshing: Boolean) = apply { refreshLayout.isRefreshing = refreshing }

        private fun updateEmptyView() {
            emptyView.visibility = if (adapter?.isEmpty != false) View.VISIBLE else View.GONE
        }
    }
}
