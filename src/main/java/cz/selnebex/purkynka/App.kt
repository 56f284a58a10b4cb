/*
 * Sets up the process-wide singletons when the app starts: the broadcast and notification helpers,
 * then every preference store, before any screen can use them. It then hooks two listeners into
 * the static Log: an IssueNotifier, and one that turns on the feedback flag for each error-level
 * line. Last, it makes sure the app's single account exists.
 */
package cz.selnebex.purkynka

import android.app.Application
import cz.selnebex.purkynka.account.AccountsManager
import cz.selnebex.purkynka.feedback.save.FeedbackData
import cz.selnebex.purkynka.grades.save.GradesData
import cz.selnebex.purkynka.grades.save.GradesLoginData
import cz.selnebex.purkynka.grades.save.GradesPreferences
import cz.selnebex.purkynka.lunches.save.LunchesData
import cz.selnebex.purkynka.lunches.save.LunchesLoginData
import cz.selnebex.purkynka.lunches.save.LunchesPreferences
import cz.selnebex.purkynka.update.save.UpdateData
import cz.selnebex.purkynka.wifilogin.save.WifiData
import cz.selnebex.purkynka.wifilogin.save.WifiLoginData
import eu.solvator.java.utils.log.Log
import eu.solvator.java.utils.log.base.LogLine
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.log.issue.notify.IssueNotifier
import eu.solvator.utils.notifications.manager.NotificationManager

class App : Application() {

    /**
     * Kept so that onTerminate removes the very same listener instances that were added; a newly
     * built lambda would not match them.
     */
    private lateinit var logListeners: List<(LogLine) -> Unit>

    override fun onCreate() {
        super.onCreate()
        LocalBroadcast.initialize(this)
        NotificationManager.initialize(this)
        FeedbackData.initialize(this)
        UpdateData.initialize(this)
        LunchesData.initialize(this)
        LunchesLoginData.initialize(this)
        LunchesPreferences.initialize(this)
        WifiLoginData.initialize(this)
        WifiData.initialize(this)
        GradesData.initialize(this)
        GradesLoginData.initialize(this)
        GradesPreferences.initialize(this)

        // The error listener writes FeedbackData.instance, so it is registered only after
        // FeedbackData has been initialized above.
        logListeners = listOf<(LogLine) -> Unit>(IssueNotifier(this), { line ->
            if (line.priority == android.util.Log.ERROR) FeedbackData.instance.isFeedbackEnabled = true
        })
        logListeners.forEach { Log.addListener(it) }

        AccountsManager.createAccountIfNone(this)
    }

    // Only an emulated process ends this way (Robolectric, after each test): the static Log must not keep the listeners.
    override fun onTerminate() {
        logListeners.forEach { Log.removeListener(it) }
        super.onTerminate()
    }
}
