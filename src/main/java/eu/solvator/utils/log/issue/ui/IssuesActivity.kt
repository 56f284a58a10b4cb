/*
 * Lists issues in a swipe-to-refresh RecyclerView wrapped by a loading view holder. Loading and
 * refreshing run in UI coroutines through Anko's asReference, a weak reference, so a coroutine
 * still running does not keep a finished activity alive; the work happens in extension functions
 * called on that reference. The activity supplies the state they use: recycler, setIssues to store
 * a list, and notifyDataSetChanged to rebuild the adapter from it.
 */
package eu.solvator.utils.log.issue.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import eu.solvator.utils.R
import eu.solvator.utils.log.issue.notify.Issue
import eu.solvator.utils.notifications.manager.NotifyId
import eu.solvator.utils.ui.container.adapter.CustomItemAdapter
import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder
import eu.solvator.utils.ui.container.recycler.Recycler
import eu.solvator.utils.ui.container.recycler.manager.RecyclerManager
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder
import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference

class IssuesActivity : AppCompatActivity() {

    val holder: LoadingViewHolder = DefaultLoadingViewHolder()
    private var recyclerManager: RecyclerManager? = null
    private val adapter = CustomItemAdapter<IssueItem>(this)
    /**
     * Each notification id stays paired with its issue; only the issue is shown.
     */
    private var issues = emptyList<Pair<NotifyId, Issue>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val self = asReference()
        val manager = Recycler.inflate()
                .withSwipeToRefresh()
                .withItemDivider()
                .on(layoutInflater, null, false)
                .setEmptyText(R.string.solvator_issues_empty)
                .setAdapter(adapter)
                .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { launch(UI) { self.updateWithRefreshing() } })
        recyclerManager = manager
        setContentView(holder.wrap(manager.baseView))
        launch(UI) { holder.updateWithLoading(self) }
    }

    /**
     * Null until onCreate has built the recycler.
     */
    fun recycler() = recyclerManager

    fun update(): Job {
        val self = asReference()
        // The returned Job lets a caller wait for or cancel the update.
        return launch(UI) { self.update() }
    }

    fun setIssues(issues: List<Pair<NotifyId, Issue>>) {
        this.issues = issues
    }

    /**
     * Shows the list last passed to setIssues, replacing all items in one editor session.
     */
    fun notifyDataSetChanged() = adapter.createEditor().apply {
        clear()
        addAll(issues.map { IssueItem(it.second) })
    }.finishEditing(null)

    private class IssueItem(val issue: Issue) : CustomItem() {
        override fun getLayoutResId(context: Context) = R.layout.solvator_item_issue

        // The item layout's root must be a TextView; a message with a stack trace spans several
        // lines.
        override fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int) {
            (holder.containerView as TextView).text = "${issue.tag}: ${issue.message}"
        }
    }
}
