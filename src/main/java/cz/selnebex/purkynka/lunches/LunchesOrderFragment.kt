/*
 * Lists the active account's credit and lunch days, and starts syncs. onStart registers for
 * LunchesData broadcasts. If login data exists it runs updateWithLoading; otherwise it switches to
 * LunchesLoginFragment. Each broadcast and each finished sync calls update, which runs updateTask
 * and stores the job in updateJob. updateUi loads the lunch options in the background, fills the
 * "credit" and "lunches" adapter sections, refreshes the widget and picks at most one snackbar.
 * requestSync, started by a swipe or by the menu, keeps syncFinished false until
 * requestSyncWithRecyclerRefreshing returns.
 */
package cz.selnebex.purkynka.lunches

import android.content.*
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.view.*
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.lunches.save.LunchesData
import cz.selnebex.purkynka.lunches.ui.*
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.intentFilter
import eu.solvator.utils.ui.activity.navigation.NavigationFragment
import eu.solvator.utils.ui.container.adapter.MultiAdapter
import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.recycler.Recycler
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class LunchesOrderFragment : NavigationFragment(DefaultLoadingViewHolder::class.java) {

    lateinit var accountHolder: ActiveAccountHolder
    var hasOrder = false
    /**
     * With the default of true, the low-credit snackbar cannot appear until a real value has been
     * set, because it needs both hasOrder and canOrder to be false.
     */
    var canOrder = true
    var credit: Float? = null
    var prices: List<Float>? = null
    var syncResult: LunchesData.SyncResult? = null
    /**
     * Stays true whenever no sync started by requestSync is in progress.
     */
    var syncFinished = true
    var updateJob: Job? = null
    private lateinit var adapter: MultiAdapter<CustomItem>
    private lateinit var recycler: Recycler.RecyclerManagerImpl

    private val dataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            update()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        accountHolder = ActiveAccountHolder(inflater.context)
        adapter = MultiAdapter(inflater.context)
        recycler = Recycler.inflate().withSwipeToRefresh().withItemDivider().on(inflater, container, false)
                .setEmptyText(R.string.text_view_lunches_empty)
                .setAdapter(adapter)
                .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { requestSync(false) })
        return recycler.baseView
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcast.registerReceiver(dataReceiver, intentFilter(LunchesData.getter))
        // With no active account, the receiver stays registered but nothing is loaded.
        val accountId = accountHolder.accountId ?: return
        val ref = asReference()
        launch(UI) {
            if (bg { checkLoginData(accountId) }.await()) updateWithLoading(ref().holder, ref)
            else ref().switchFragment(LunchesLoginFragment::class.java)
        }
    }

    override fun onStop() {
        LocalBroadcast.unregisterReceiver(dataReceiver)
        super.onStop()
    }

    fun update(): Job {
        val ref = asReference()
        return launch(UI) { updateTask(ref) }.also { updateJob = it }
    }

    suspend fun updateUi() {
        val accountId = accountHolder.accountId ?: return
        val ref = asReference()
        val groups = bg { getLunchOptions(accountId) }.await().orEmpty()
        val fragment = ref()
        // Stops before touching the adapter if the fragment's view is gone.
        val view = fragment.view ?: return
        // A credit that is still null is shown as NaN.
        fragment.adapter.setItems("credit", listOf(LunchesCreditItem(fragment.credit ?: Float.NaN)))
        fragment.adapter.setItems("lunches", groups.map { LunchOptionsGroupItem(accountId, it) })
        LunchesWidgetProvider.refresh(view.context)
        // A failed sync outranks low credit. For example, FAIL_CONNECTION together with canOrder
        // false shows only the retry snackbar. A null syncResult counts as no failure.
        if (fragment.syncResult.let { it != null && it != LunchesData.SyncResult.SUCCESS })
            Snackbar.make(view, R.string.snackbar_lunches_sync_fail, Snackbar.LENGTH_LONG)
                    .setAction(R.string.snackbar_action_retry, retrySyncAction(ref))
                    .show()
        else if (!fragment.hasOrder && !fragment.canOrder)
            Snackbar.make(view, R.string.snackbar_lunches_low_credit, Snackbar.LENGTH_LONG).show()
    }

    fun requestSync(showRefreshing: Boolean) {
        // Needs the whole account object, not only its id.
        val account = accountHolder.account ?: return
        if (showRefreshing) recycler.setRefreshing(true)
        syncFinished = false
        val ref = asReference()
        launch(UI) {
            // view!! requires the fragment's view to exist when this coroutine starts.
            requestSyncWithRecyclerRefreshing(account, ref().view!!.asReference(), ref().recycler.asReference())
            // The flag is set back before update runs, so the update sees the sync as finished.
            ref().syncFinished = true
            ref().update()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_lunches, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_lunches_sync -> requestSync(true)
            R.id.action_lunches_logout -> {
                val accountId = accountHolder.accountId ?: return true
                val appContext = requireContext().applicationContext
                val ref = asReference()
                launch(UI) {
                    // Switches to the login screen only when logout reports the account logged
                    // out. Otherwise the fragment stays.
                    if (LunchesLoginFragment.logout(appContext, accountId))
                        ref().switchFragment(LunchesLoginFragment::class.java)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
