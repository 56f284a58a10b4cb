package cz.selnebex.purkynka.grades.dashboard

import android.content.Context
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.grades.data.Grade

class NewGradeDashboardItem(private val grade: Grade, private val isBad: Boolean, private val changes: Int) : DashboardItem() {

    override fun getTitle(context: Context): CharSequence = context.getString(
            if (isBad) R.string.grades_dashboard_bad_grade else R.string.grades_new_grade, grade.value, grade.subject)

    override fun getText(context: Context): CharSequence =
            context.getString(R.string.grades_dashboard_new_grade_text, grade.name, grade.date, changes)

    override fun onClick(context: Context) = openGrades(context)
}
