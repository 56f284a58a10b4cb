/*
 * Shows the lunches offered on the burza for the active account in a recycler list. On resume and
 * on the sync menu item it runs loadAllAndHide with the loading holder and the self reference. If
 * loggedIn is still false afterwards, it calls redirectIfLoggedOut. loadAsync checks the login
 * data in the background and can store the answer in loggedIn. LunchesLoader.refreshAsync fetches
 * the burza and fills the adapter. The logout menu item sets isLoggingOut and passes the
 * application context and account id to logoutAndRedirect.
 */
package cz.selnebex.purkynka.lunches

import android.os.Bundle
import android.view.*
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.lunches.sync.LunchOrderer
import cz.selnebex.purkynka.lunches.ui.LunchBurzaItem
import eu.solvator.utils.ui.activity.navigation.NavigationFragment
import eu.solvator.utils.ui.container.adapter.MultiAdapter
import eu.solvator.utils.ui.container.recycler.Recycler
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class LunchesBurzaFragment : NavigationFragment(DefaultLoadingViewHolder::class.java) {

    private lateinit var accountHolder: ActiveAccountHolder
    private lateinit var adapter: MultiAdapter<LunchBurzaItem>
    private lateinit var recycler: Recycler.RecyclerManagerImpl
    private var loggedIn = false
    var isLoggingOut = false
    val lunchesLoader = LunchesLoader()

    /**
     * Wraps Anko's weak Ref in a suspend lambda, so each coroutine fetches the fragment again
     * after an await instead of holding it. If the fragment is gone, the call cancels the
     * coroutine.
     */
    private val self: suspend () -> LunchesBurzaFragment = asReference().let { ref -> { ref() } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        accountHolder = ActiveAccountHolder(inflater.context)
        adapter = MultiAdapter(inflater.context)
        recycler = Recycler.inflate().withItemDivider().on(inflater, container, false).setAdapter(adapter)
        return recycler.baseView
    }

    override fun onResume() {
        super.onResume()
        launch(UI) {
            loadAllAndHide(holder, self)
            // Reads the flag only after loadAllAndHide has finished. loggedIn changes only through
            // loadAsync(storeLoggedIn = true).
            if (!self().loggedIn) redirectIfLoggedOut(self)
        }
    }

    fun loadAsync(storeLoggedIn: Boolean = false): Deferred<Boolean>? {
        // With no active account, this returns null instead of a Deferred, so callers get no
        // answer rather than false.
        val accountId = accountHolder.accountId ?: return null
        return async(UI) {
            // The login check runs on a background thread, and the result is handled back on the
            // UI dispatcher.
            val loggedIn = bg { checkLoginData(accountId) }.await()
            if (storeLoggedIn) self().loggedIn = loggedIn
            loggedIn
        }
    }

    inner class LunchesLoader {
        fun refreshAsync(): Deferred<Unit>? {
            // No active account means no Deferred and no fetch.
            val accountId = accountHolder.accountId ?: return null
            return async(UI) {
                // null when the burza can't be had, which the empty list then says.
                val burza = bg {
                    try {
                        LunchOrderer.listBurza(accountId)
                    } catch (e: Exception) {
                        null
                    }
                }.await()
                // Fetches the fragment again, because it may have changed during the background
                // wait.
                val fragment = self()
                // A failed fetch shows the fail text and an empty list. For example, an exception
                // gives null, which selects text_view_lunches_burza_fail, and orEmpty then yields
                // zero items.
                fragment.recycler.setEmptyText(if (burza == null) R.string.text_view_lunches_burza_fail else R.string.text_view_lunches_burza_empty)
                fragment.adapter.setItems("burza", burza.orEmpty().map { LunchBurzaItem(accountId, it) })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_lunches, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_lunches_sync -> launch(UI) { loadAllAndHide(holder, self) }
            R.id.action_lunches_logout -> {
                // With no account, the item still counts as handled, so the menu event goes no
                // further.
                val accountId = accountHolder.accountId ?: return true
                // Takes the application context before the coroutine starts, so logout does not
                // need this fragment's context later.
                val appContext = requireContext().applicationContext
                // Set synchronously, before the coroutine starts, so the flag is already true
                // while logoutAndRedirect runs.
                isLoggingOut = true
                launch(UI) { logoutAndRedirect(holder, appContext, accountId, self) }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
