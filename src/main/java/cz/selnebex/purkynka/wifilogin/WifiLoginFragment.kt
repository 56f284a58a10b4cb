/*
 * Lets the user log into the school Wi-Fi portal, save or remove credentials for the active
 * account, and see a login count. Each button hands an action to WifiLoginTask, which ignores
 * clicks while an action is running or when there is no active account. DoResumeCoroutine fills
 * isAppAccount, hasSavedLogin, savedUsername and loginCount through updateState, and refresh
 * copies them into the views. onResume waits for a running task before hiding the loading view.
 */
package cz.selnebex.purkynka.wifilogin

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.ActiveAccountHolder
import eu.solvator.utils.ui.activity.navigation.NavigationFragment
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder
import kotlinx.android.synthetic.main.fragment_wifi_login.*
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class WifiLoginFragment : NavigationFragment(DefaultLoadingViewHolder::class.java) {

    /**
     * Lazy because context is set only once the fragment is attached; reading it earlier throws.
     */
    val accountHolder by lazy { ActiveAccountHolder(context!!) }

    // What DoResumeCoroutine loads: the account is the app's one, login data are saved, their
    // username, the login count.
    var isAppAccount = false
    var hasSavedLogin = false
    var savedUsername = ""
    var loginCount: Int? = null

    val adapter = FormAdapter()

    private val task = WifiLoginTask(asReference())

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_wifi_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        butLogin.setOnClickListener(HandlerClickListener {
            // The field values are read at click time, before the task starts.
            val (username, password, box) = Triple(inUsername.text.toString(), inPassword.text.toString(), boxScrollView)
            // An empty password asks for the saved credentials.
            task.start(accountHolder.accountId) { holder, id -> loginAndShowResult(holder, password.isBlank(), id, username, password, box.asReference(), box) }
        })
        butSave.setOnClickListener(HandlerClickListener {
            val (username, password) = inUsername.text.toString() to inPassword.text.toString()
            // Saving needs both fields filled in, while a login may go ahead with a blank
            // password.
            if (username.isBlank() || password.isBlank())
                Snackbar.make(boxScrollView, R.string.snackbar_wifi_fill_login, Snackbar.LENGTH_LONG).show()
            else task.start(accountHolder.accountId) { holder, id -> saveAccount(holder, id, username, password) }
        })
        butRemove.setOnClickListener(HandlerClickListener { task.start(accountHolder.accountId) { holder, id -> removeAccount(holder, id) } })
    }

    override fun onResume() {
        super.onResume()
        val (self, task) = asReference() to task.asReference()
        launch(UI) {
            task.awaitWifiLoginTask()
            awaitAndHideLoading(self().holder, self)
        }
    }

    fun updateState(): Job? {
        // Returns null when the fragment is detached, since nothing can be loaded without a
        // context.
        val appContext = context?.applicationContext ?: return null
        val self = asReference()
        return launch(UI) { DoResumeCoroutine(this@WifiLoginFragment, self, appContext).run { start() } }
    }

    fun refresh() {
        // Returns early when there is no view, because the synthetic views below would be missing.
        view ?: return
        txtSavedAccount.text = if (hasSavedLogin) getString(R.string.wifi_saved_account, savedUsername) else getString(R.string.wifi_no_saved_account)
        txtLoginCount.text = getString(R.string.wifi_login_count, loginCount ?: 0)
        butRemove.isEnabled = hasSavedLogin
        // Saving and logging in need the app's account, while removal needs only saved data.
        butSave.isEnabled = isAppAccount
        butLogin.isEnabled = isAppAccount
    }

    // Fills the form with the saved username and an empty password, which stands for the saved one.
    inner class FormAdapter {
        fun reload(): Job? {
            val id = accountHolder.accountId ?: return null
            val self = this@WifiLoginFragment.asReference()
            return launch(UI) {
                val username = bg { loadUsername(id) }.await()
                // The view may be gone after the background load; in that case the fields are left
                // alone.
                self().view ?: return@launch
                self().inUsername.setText(username)
                self().inPassword.setText("")
            }
        }
    }
}
