/*
 * Login form for the canteen account. login checks the inputs, then on a background thread logs in
 * through LunchesLoginData and syncs. A WrongLoginDataException or an IOException becomes a
 * snackbar message, and success switches to LunchesOrderFragment. The companion's logout is also
 * called by LunchesOrderFragment. It stops the burza watcher, removes the credentials, cancels the
 * account's notifications on LunchesChangesNotifier.CHANNEL, and then checks the login data again.
 */
package cz.selnebex.purkynka.lunches

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.*
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.account.notify.AccountNotifyGroup
import cz.selnebex.purkynka.exceptions.WrongLoginDataException
import cz.selnebex.purkynka.lunches.notify.LunchesChangesNotifier
import cz.selnebex.purkynka.lunches.save.LunchesLoginData
import cz.selnebex.purkynka.lunches.sync.LunchesBurzaWatcher
import eu.solvator.utils.notifications.manager.NotificationManager
import eu.solvator.utils.ui.activity.fragment.TitleProvider
import eu.solvator.utils.ui.activity.navigation.NavigationFragment
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder
import kotlinx.android.synthetic.main.fragment_lunches_login.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg
import java.io.IOException

class LunchesLoginFragment : NavigationFragment(DefaultLoadingViewHolder::class.java), TitleProvider {

    // It has no drawer entry of its own.
    override val title: CharSequence
        get() = getText(R.string.lunches_drawer_order)

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_lunches_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        butLunchesLogin.setOnClickListener { login() }
    }

    private fun login() {
        // With no active account, the click does nothing.
        val accountId = ActiveAccountHolder(requireContext()).accountId ?: return
        val username = edtLunchesUsername.text.toString()
        val password = edtLunchesPassword.text.toString()
        // A username made only of whitespace is rejected, but any non-empty password passes,
        // including one of spaces.
        if (username.isBlank() || password.isEmpty()) {
            Snackbar.make(view!!, R.string.snackbar_lunches_login_empty, Snackbar.LENGTH_LONG).show()
            return
        }
        val ref = asReference()
        launch(UI) {
            ref().holder.showLoading()
            // The error is a string resource id, or null when both login and sync finish.
            val error = bg {
                try {
                    LunchesLoginData.instance.login(accountId, username, password)
                    // Sync runs only after login has returned. Because it sits in the same try,
                    // any IOException it throws also shows the connection message.
                    syncLunches(accountId)
                    null
                } catch (e: WrongLoginDataException) {
                    R.string.snackbar_lunches_order_fail_login
                } catch (e: IOException) {
                    R.string.snackbar_lunches_order_fail_connect
                }
            }.await()
            // Fetches the fragment again after the wait, before touching its holder or view.
            val fragment = ref()
            fragment.holder.hideLoading()
            if (error == null) fragment.switchFragment(LunchesOrderFragment::class.java)
            else Snackbar.make(fragment.view!!, error, Snackbar.LENGTH_LONG).show()
        }
    }

    companion object {
        // True when the account is logged out.
        suspend fun logout(appContext: Context, accountId: String): Boolean = bg {
            LunchesBurzaWatcher.stop()
            LunchesLoginData.instance.logout(accountId)
            NotificationManager.cancelAll(appContext, AccountNotifyGroup.idFor(accountId), LunchesChangesNotifier.CHANNEL)
            !checkLoginData(accountId)
        }.await()
    }
}
