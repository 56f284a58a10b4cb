/*
 * Cards for the grades feature: a login prompt, a new grade and a low subject average. They share
 * one tap action that switches the navigation activity to the grades screen.
 */
package cz.selnebex.purkynka.grades.dashboard

import android.content.Context
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.grades.GradesFragment
import cz.selnebex.purkynka.grades.data.Grade
import cz.selnebex.purkynka.grades.data.Subject
import eu.solvator.utils.baseActivity
import eu.solvator.utils.ui.activity.navigation.NavigationActivity

// Each grades card opens the grades screen.
abstract class GradesDashboardItem : DashboardItem() {
    /**
     * Expects the card to sit in a NavigationActivity; any other activity makes the cast throw.
     */
    override fun onClick(context: Context) =
            (context.baseActivity as NavigationActivity).switchFragment(GradesFragment::class.java)
}

class GradesLoginDashboardItem : GradesDashboardItem() {

    override fun getTitle(context: Context): CharSequence = context.getString(R.string.grades_title)

    override fun getText(context: Context): CharSequence = context.getString(R.string.grades_dashboard_login)
}

class NewGradeDashboardItem(private val grade: Grade, private val isBad: Boolean, private val changes: Int) : GradesDashboardItem() {

    /**
     * isBad picks the title, and the grade's value and subject fill its format arguments.
     */
    override fun getTitle(context: Context): CharSequence = context.getString(
            if (isBad) R.string.grades_dashboard_bad_grade else R.string.grades_new_grade, grade.value, grade.subject)

    override fun getText(context: Context): CharSequence =
            context.getString(R.string.grades_dashboard_new_grade_text, grade.name, grade.date, changes)
}

class BadSubjectAverageDashboardItem(val accountId: String, private val subject: Subject) : GradesDashboardItem() {

    override fun getTitle(context: Context): CharSequence = context.getString(R.string.grades_dashboard_bad_average, subject.name)

    /**
     * Subject.average is the mean of the grade values, e.g. 3, 4 and 5 give 4.0, and it is 0 with
     * no grades.
     */
    override fun getText(context: Context): CharSequence =
            context.getString(R.string.grades_dashboard_average, Subject.average(subject))
}
