/*
 * Keeps one flag in the private preferences file "FeedbackData". The companion makes the single
 * instance when App calls initialize and hands it out as instance. App's log listener sets the
 * flag and the feedback card clears it.
 */
package cz.selnebex.purkynka.feedback.save

import android.content.Context
import android.content.SharedPreferences
import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.PreferencesCompanionObject
import eu.solvator.utils.data.preferences.support.PreferencesGetterAbs

// Whether an error was logged since the user last sent an error report.
class FeedbackData private constructor(context: Context) :
        PreferencesData<SharedPreferences>(context, SharedPreferencesProvider(context, "FeedbackData", Context.MODE_PRIVATE)) {

    /**
     * False until first set; the setter uses apply, so the write reaches disk asynchronously.
     */
    var isFeedbackEnabled: Boolean
        get() = preferences.getBoolean(KEY_ENABLED, false)
        set(value) = preferences.edit().putBoolean(KEY_ENABLED, value).apply()

    private class Getter : PreferencesGetterAbs<FeedbackData>() {
        override fun get(): FeedbackData = FeedbackData.instance
    }

    companion object : PreferencesCompanionObject<FeedbackData>("FeedbackData", ::FeedbackData, ::Getter) {
        private const val KEY_ENABLED = "feedback_enabled"
    }
}
