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
import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.android.synthetic.main.fragment_wifi_login.*
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class WifiLoginFragment : NavigationFragment(DefaultLoadingViewHolder::class.java) {

    val accountHolder by lazy { ActiveAccountHolder(context!!) }

    // The state that DoResumeCoroutine loads: the account is still the app's one, login data are
    // saved, the saved username and the login count.
    var account = false
    var isWifiEnabled = false
    var ssid = ""
    var signalLevel: Int? = null

    val adapter = FormAdapter()

    private val loginTask = WifiLoginTask(asReference())

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_wifi_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        butLogin.setOnClickListener(HandlerClickListener {
            accountHolder.accountId?.let { loginTask.start(it, inUsername.text.toString(), inPassword.text.toString()) }
        })
        butSave.setOnClickListener(HandlerClickListener {
            val username = inUsername.text.toString()
            val password = inPassword.text.toString()
            if (username.isBlank() || password.isBlank())
                Snackbar.make(boxScrollView, R.string.snackbar_wifi_fill_login, Snackbar.LENGTH_LONG).show()
            else runAndUpdate { holder, id -> saveAccount(holder, id, username, password) }
        })
        butRemove.setOnClickListener(HandlerClickListener {
            runAndUpdate { holder, id -> removeAccount(holder, id) }
        })
    }

    override fun onResume() {
        super.onResume()
        val self = asReference()
        val task = loginTask.asReference()
        launch(UI) {
            task.awaitWifiLoginTask()
            awaitAndHideLoading(self().holder, self)
        }
    }

    private fun runAndUpdate(action: suspend (LoadingViewHolder, String) -> Unit) {
        val id = accountHolder.accountId ?: return
        val self = asReference()
        launch(UI) {
            action(self().holder, id)
            awaitAndHideLoading(self().holder, self)
        }
    }

    fun updateState(): Job? {
        val appContext = context?.applicationContext ?: return null
        val self = asReference()
        return launch(UI) { DoResumeCoroutine(this@WifiLoginFragment, self, appContext).run { start() } }
    }

    fun refresh() {
        view ?: return
        txtSavedAccount.text = if (isWifiEnabled) getString(R.string.wifi_saved_account, ssid) else getString(R.string.wifi_no_saved_account)
        txtLoginCount.text = getString(R.string.wifi_login_count, signalLevel ?: 0)
        butRemove.isEnabled = isWifiEnabled
        butSave.isEnabled = account
        butLogin.isEnabled = account
    }

    // Puts the saved account into the form: its username, and an empty password that stands for its own.
    inner class FormAdapter {
        fun reload(): Job? {
            val id = accountHolder.accountId ?: return null
            val self = this@WifiLoginFragment.asReference()
            return launch(UI) {
                val username = bg { loadLoginData(id) }.await()
                self().view ?: return@launch
                self().inUsername.setText(username.orEmpty())
                self().inPassword.setText("")
            }
        }
    }
}
