/*
 * Grades screen. update reads the saved state for the active account and shows either the login
 * box or the grades of the current semester, with an error text from the matching result. login
 * and refresh both go through load, which shows the loading view, runs the work in a UI coroutine
 * with network calls in bg, hides the view again and calls update with the result. Logout runs in
 * its own handler and then also calls update.
 */
package cz.selnebex.purkynka.grades

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.grades.data.Semester
import cz.selnebex.purkynka.grades.data.Subject
import cz.selnebex.purkynka.grades.save.GradesData
import cz.selnebex.purkynka.utils.colorForValue
import eu.solvator.utils.ui.activity.navigation.NavigationFragment
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder
import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.android.synthetic.main.fragment_grades.*
import kotlinx.android.synthetic.main.item_grades_subject.view.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg
import kotlin.math.roundToInt

class GradesFragment : NavigationFragment(DefaultLoadingViewHolder::class.java) {

    /**
     * Holds the loading view holder and passes itself to logoutGrades.
     */
    inner class LogoutHandler(val holder: LoadingViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            val accountId = accountHolder.accountId ?: return
            // Taken before the coroutine starts, since the fragment's context is null once it is
            // detached.
            val appContext = context!!.applicationContext
            // A weak reference, so the running coroutine does not keep the fragment alive.
            val self = this@GradesFragment.asReference()
            launch(UI) {
                logoutGrades(this@LogoutHandler, accountId, appContext)
                self().update()
            }
        }
    }

    /**
     * Lazy because the context exists only once the fragment is attached.
     */
    private val accountHolder by lazy { ActiveAccountHolder(context!!) }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_grades, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        butGradesLogin.setOnClickListener { login() }
        butGradesRefresh.setOnClickListener { refresh() }
        butGradesLogout.setOnClickListener(LogoutHandler(holder))
        update()
    }

    // A login's failure shows until the next login; a sync's, until the next sync.
    private fun update(loginResult: GradesData.SyncResult? = null) {
        val accountId = accountHolder.accountId ?: return
        val self = asReference()
        launch(UI) {
            val loggedIn = checkLoginData(accountId)
            self().boxGradesLogin.visibility = if (loggedIn) View.GONE else View.VISIBLE
            self().boxGrades.visibility = if (loggedIn) View.VISIBLE else View.GONE
            // A null message clears the error text.
            self().txtGradesError.text = self().message(if (loggedIn) loadLastSyncResult(accountId) else loginResult)
            if (!loggedIn) return@launch
            self().txtGradesUsername.text = loadLoginName(accountId)
            // Grades are parsed off the UI thread; a semester with no entry shows no subjects.
            self().showSubjects(bg { GradesData.instance.getGrades(accountId)[Semester.AUTO.get().value].orEmpty() }.await())
        }
    }

    private fun showSubjects(subjects: List<Subject>) {
        // The subjects follow the three views of the header.
        boxGradesSubjects.removeViews(3, boxGradesSubjects.childCount - 3)
        // removeViews above keeps the header and drops the rows of the previous update, so rows
        // never pile up.
        subjects.forEach { subject ->
            val average = Subject.average(subject)
            layoutInflater.inflate(R.layout.item_grades_subject, boxGradesSubjects, false).apply {
                txtSubjectName.text = subject.name
                txtSubjectGrades.text = subject.grades.joinToString("  ") { it.value.toString() }
                // Two decimals. Below, an average of 2.5 gives (2.5 - 1) * 100 = 150, within the
                // range 0 to 400 that is passed along with 401.
                txtSubjectAverage.text = "  %.2f".format(average)
                // Averages from 1 to 5 in hundredths; a subject without grades is neutral.
                txtSubjectAverage.setBackgroundColor(colorForValue(
                        if (subject.grades.isEmpty()) null else ((average - 1) * 100).roundToInt(), 401))
                boxGradesSubjects.addView(this)
            }
        }
    }

    private fun login() {
        // Only the username is trimmed; the password is sent exactly as typed.
        val username = editGradesUsername.text.toString().trim()
        val password = editGradesPassword.text.toString()
        // Returns early with a message, before any network call.
        if (username.isEmpty() || password.isEmpty()) return txtGradesError.setText(R.string.grades_error_empty)
        // On success GradesData also saves the credentials.
        load { bg { GradesData.instance.login(it, username, password) }.await() }
    }

    // Logged out meanwhile (e.g. from another screen): nothing to sync.
    private fun refresh() = load { if (checkLoginDataForDetail(it)) bg { GradesData.instance.sync(it) }.await() else null }

    private fun load(work: suspend (accountId: String) -> GradesData.SyncResult?) {
        val accountId = accountHolder.accountId ?: return
        val self = asReference()
        holder.showLoading()
        launch(UI) {
            val result = try {
                work(accountId)
            } finally {
                // hideLoading runs in finally, so the loading view goes away even if the work
                // throws; update then runs only when the work returned.
                self().holder.hideLoading()
            }
            self().update(result)
        }
    }

    /**
     * SUCCESS and null give no message.
     */
    private fun message(result: GradesData.SyncResult?) = when (result) {
        GradesData.SyncResult.FAIL_LOGIN -> getString(R.string.grades_error_login)
        GradesData.SyncResult.FAIL_CONNECTION -> getString(R.string.grades_error_connection)
        else -> null
    }
}
