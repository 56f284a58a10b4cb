package cz.selnebex.purkynka.grades.dashboard

import android.content.Context
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.dashboard.DashboardItem
import cz.selnebex.purkynka.grades.data.Subject

class BadSubjectAverageDashboardItem(val accountId: String, private val subject: Subject) : DashboardItem() {

    override fun getTitle(context: Context): CharSequence = context.getString(R.string.grades_dashboard_bad_average, subject.name)

    override fun getText(context: Context): CharSequence =
            context.getString(R.string.grades_dashboard_average, Subject.average(subject))

    override fun onClick(context: Context) = openGrades(context)
}
