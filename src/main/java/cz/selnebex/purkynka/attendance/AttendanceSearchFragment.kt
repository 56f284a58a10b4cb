/*
 * Searches attendance records through an AttendanceAdapter and shows the results in a recycler
 * with swipe-to-refresh, a search action view and a refresh menu item. onCreateContentView creates
 * the adapter and recycler manager, runs a first search with the query restored from saved state,
 * and stores both objects in fields. The menu handlers and the refresh listener read those fields
 * later. Each search or refresh runs in a UI coroutine that reaches the adapter or fragment
 * through an Anko reference and awaits the returned job before the loading or refreshing indicator
 * is turned off. The current query is saved on state save so it survives recreation.
 */
package cz.selnebex.purkynka.attendance

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.SearchView
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.google.firebase.analytics.FirebaseAnalytics
import com.mikepenz.google_material_typeface_library.GoogleMaterial

import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.attendance.ui.AttendanceAdapter
import cz.selnebex.purkynka.utils.ICON_ATTENDANCE

import eu.solvator.utils.getIconics
import eu.solvator.utils.ui.activity.fragment.ThemeProvider
import eu.solvator.utils.ui.activity.fragment.TitleProvider
import eu.solvator.utils.ui.activity.navigation.NavigationFragment
import eu.solvator.utils.ui.container.recycler.Recycler
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.jetbrains.anko.coroutines.experimental.asReference

class AttendanceSearchFragment : NavigationFragment(DefaultLoadingViewHolder::class.java),
        TitleProvider,
        ThemeProvider {

    companion object {
        // key of the search query in the saved instance state
        private const val SAVE_QUERY = "cz.selnebex.purkynka.attendance.AttendanceSearchFragment"
    }

    /**
     * Set in onCreateContentView and cleared in onDestroyView, so it is non-null only while the
     * view exists; the refresh listener does nothing when it is null.
     */
    private var recyclerManager: Recycler.RecyclerManagerImpl? = null
    /**
     * Same lifetime as recyclerManager; the save and menu code read it null-safely.
     */
    private var adapter: AttendanceAdapter? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null

    init {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override val title: CharSequence
        get() = getText(R.string.title_fragment_attendance_search)

    override val themeId: Int
        get() = R.style.AppTheme_Attendance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept until onDestroy, which clears it; the search listener reads it with a null check.
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        firebaseAnalytics = null
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Wraps the context with themeId so the inflated views and icons use the attendance style.
        val context = ContextThemeWrapper(inflater.context, themeId)
        val localInflater = inflater.cloneInContext(context)
        // With no saved state the query is an empty string, so the first search runs with "".
        val query = savedInstanceState?.getString(SAVE_QUERY) ?: ""
        val adapter = AttendanceAdapter(context).apply {
            val adapterRef = asReference()
            // Loading is hidden only after the search job completes; if search returns null the
            // await is skipped and loading is hidden at once.
            launch(UI) {
                holder.showLoading()
                adapterRef().search(query)?.await()
                holder.hideLoading()
            }
        }
        adapter.also { this@AttendanceSearchFragment.adapter = it }

        return Recycler.inflate()
                .withSwipeToRefresh()
                .withItemDivider()
                .on(localInflater, container, false)
                .setEmptyImage(context.getIconics(ICON_ATTENDANCE).sizeDp(72))
                .setEmptyText(R.string.empty_view_text_attendance_people)
                .setSmallEmptyText(R.string.empty_view_text_small_attendance_people)
                .setAdapter(adapter)
                .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                    val adapterRef = this.adapter?.asReference() ?: return@OnRefreshListener
                    val recyclerManagerRef = recyclerManager?.asReference() ?: return@OnRefreshListener
                    launch(UI) {
                        adapterRef().refresh()?.await()
                        // The swipe spinner is stopped only once the refresh job has finished.
                        recyclerManagerRef().setRefreshing(false)
                    }
                })
                .also { recyclerManager = it }
                .baseView
    }

    override fun onDestroyView() {
        // Cleared before super so that later callbacks find null and skip their work.
        recyclerManager = null
        adapter = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes an empty string when the adapter is gone, which matches the default read in
        // onCreateContentView.
        outState.putString(SAVE_QUERY, adapter?.query ?: "")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_attendance_search, menu)

        // search item
        menu.findItem(R.id.action_search)
                .apply {
                    icon = activity?.getIconics(GoogleMaterial.Icon.gmd_search)?.actionBar()
                }
                .actionView.let { it as? SearchView }
                ?.apply {
                    setIconifiedByDefault(false)
                    // Shows the restored or last query; passing false does not submit it again.
                    setQuery(adapter?.query, false)
                    setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        override fun onQueryTextSubmit(query: String?): Boolean {
                            // The loading holder is copied into a local before launch, while the
                            // analytics and adapter fields are read through the self reference
                            // inside the coroutine.
                            val holder = holder
                            val self = this@AttendanceSearchFragment.asReference()
                            launch(UI) {
                                holder.showLoading()
                                self().firebaseAnalytics?.logEvent("purkynka_attendance_search", null)
                                self().adapter?.search(query ?: "")?.await()
                                holder.hideLoading()
                            }
                            return true
                        }

                        // Returning false leaves typing to the SearchView itself; a search runs
                        // only on submit.
                        override fun onQueryTextChange(newText: String?): Boolean = false
                    })
                }

        // refresh item
        menu.findItem(R.id.action_refresh)
                .apply {
                    icon = activity?.getIconics(GoogleMaterial.Icon.gmd_refresh)?.actionBar()
                }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // Returns true even when the adapter is null, so the click is consumed without a refresh.
        R.id.action_refresh -> true.also {
            val holder = holder
            val adapterRef = adapter?.asReference() ?: return@also
            launch(UI) {
                holder.showLoading()
                adapterRef().refresh()?.await()
                holder.hideLoading()
            }
        }
        else -> super.onOptionsItemSelected(item)
    }
}
