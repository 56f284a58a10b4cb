package cz.selnebex.purkynka.grades.save

import android.content.Context
import android.content.SharedPreferences
import eu.solvator.utils.data.preferences.PreferencesData
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.*

class GradesPreferences private constructor(context: Context) : PreferencesData<SharedPreferences>(context,
        SharedPreferencesProvider(context, "GradesPreferences", 0)) {

    // New grades of this value or worse are bad.
    val gradeThreshold: Int
        get() = preferences.getInt("grade_threshold", 4)

    // Subjects whose average reaches this are shown on the dashboard.
    val subjectBadAverage: Float
        get() = preferences.getFloat("subject_bad_average", 3.5f)

    // Hands out the companion's instance.
    private class Getter : PreferencesGetterAbs<GradesPreferences>() {
        override fun get() = instance
    }

    // Both settings are read on every access and never cached, so a changed value applies at once;
    // unset keys give 4 and 3.5.
    companion object : PreferencesCompanionObject<GradesPreferences>("GradesPreferences", ::GradesPreferences, ::Getter)
}
