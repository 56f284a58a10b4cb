/*
 * Lets the user choose which of the account's lunch options LunchesBurzaWatcher should wait for,
 * and shows the watcher's state. Setting lunches rebuilds one checkbox per option, tagged with the
 * pair of the day's date and the option's zero-based index. start gathers the checked tags into
 * the wanted set. While the fragment is started, a local receiver listens for LunchesData changes
 * and for the watcher's state action, redraws the state text and reloads with a loading indicator.
 * update runs LunchesBurzaWatcherFragmentUpdate, which sets loggedIn, the start button and lunches
 * in that order.
 */
package cz.selnebex.purkynka.lunches

import android.content.*
import android.os.Bundle
import android.view.*
import android.widget.CheckBox
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.lunches.data.LunchBurza
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup.Companion.dateStrShort
import cz.selnebex.purkynka.lunches.save.LunchesData
import cz.selnebex.purkynka.lunches.sync.LunchesBurzaWatcher
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.intentFilter
import eu.solvator.utils.ui.activity.navigation.NavigationFragment
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder
import kotlinx.android.synthetic.main.fragment_lunches_burza_watcher.*
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference

class LunchesBurzaWatcherFragment : NavigationFragment(DefaultLoadingViewHolder::class.java) {

    lateinit var accountHolder: ActiveAccountHolder
    var loggedIn = false

    var lunches: List<LunchOptionsGroup>? = null
        set(value) {
            field = value
            // Clears the old boxes first so that repeated sets do not pile up. A null list leaves
            // the container empty.
            boxWatcherLunches.removeAllViews()
            value?.forEach { group ->
                group.options?.forEachIndexed { index, option ->
                    val key = group.date to index
                    boxWatcherLunches.addView(CheckBox(context).apply {
                        text = "${group.dateStrShort} ${option.name}"
                        tag = key
                        // Options already ordered are disabled and never checked, even when their
                        // key is in the wanted set.
                        isEnabled = !option.isOrdered()
                        isChecked = isEnabled && key in LunchesBurzaWatcher.wanted
                    })
                }
            }
        }

    // The watcher's state and the lunches, which change when it takes one.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            showState()
            val ref = this@LunchesBurzaWatcherFragment.asReference()
            launch(UI) { LunchesBurzaWatcherFragmentUpdateWithLoading(ref().holder, ref)(this) }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        accountHolder = ActiveAccountHolder(inflater.context)
        return inflater.inflate(R.layout.fragment_lunches_burza_watcher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        butWatcherStart.setOnClickListener { start() }
        butWatcherStop.setOnClickListener {
            // stop may return null. Only when it returns a job is loading shown and then hidden by
            // waitAndHide after that job ends.
            LunchesBurzaWatcher.stop()?.let { job ->
                holder.showLoading()
                launch(UI) { waitAndHide(job, true, holder) }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so broadcasts reach this fragment only while
        // it is started.
        LocalBroadcast.registerReceiver(receiver, intentFilter(LunchesData.getter, LunchesBurzaWatcher.stateChangedAction))
        // Draws the current state at once instead of waiting for the next broadcast.
        showState()
        val ref = asReference()
        launch(UI) { checkLogin(ref) }
    }

    override fun onStop() {
        LocalBroadcast.unregisterReceiver(receiver)
        super.onStop()
    }

    fun update(): Job {
        val ref = asReference()
        return launch(UI) { LunchesBurzaWatcherFragmentUpdate(ref)(this) }
    }

    fun loading() = holder.showLoading()

    fun dismissLoading() = holder.hideLoading()

    fun enableStart(dataValid: Boolean) {
        butWatcherStart.isEnabled = dataValid
    }

    private fun start() {
        val accountId = accountHolder.accountId ?: return
        // The cast is valid because every box was tagged with a Pair<Long, Int> key in the lunches
        // setter. Only views for which checkedState returns true are kept.
        @Suppress("UNCHECKED_CAST")
        val wanted = (0 until boxWatcherLunches.childCount).map { boxWatcherLunches.getChildAt(it) }
                .filter { checkedState(it) == true }
                .map { it.tag as Pair<Long, Int> }
        // toSet drops any duplicate keys before they reach the watcher.
        LunchesBurzaWatcher.start(accountId, wanted.toSet())
        val ref = asReference()
        launch(UI) { restoreLoading(ref().holder, ref) }
    }

    private fun showState() {
        val taken = LunchesBurzaWatcher.taken
        // A taken lunch wins over the running state, and the running text shows how many keys are
        // in the wanted set.
        txtWatcherState.text = when {
            taken != null -> getString(R.string.text_view_lunches_watcher_taken, LunchBurza.formatDate(taken), taken.name)
            LunchesBurzaWatcher.isRunning -> getString(R.string.text_view_lunches_watcher_running, LunchesBurzaWatcher.wanted.size)
            else -> getString(R.string.text_view_lunches_watcher_stopped)
        }
    }
}
