/*
 * Posts the new-grades notification into the account's group. It keeps the shown grade and the
 * count in the notification's extras, which readDataGrade and readDataChanges read back.
 */
package cz.selnebex.purkynka.grades.notify

import android.content.Context
import android.os.Bundle
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.account.notify.AccountNotifyGroup
import cz.selnebex.purkynka.grades.data.Grade
import eu.solvator.utils.notifications.manager.NotificationManager

object GradesChangesNotifyChannel {

    const val ID = "cz.selnebex.purkynka.grades.notify.changes"

    // One notification per sync: the worst of its new grades and how many came.
    fun post(context: Context, accountId: String, grades: List<Grade>) {
        // The list must not be empty or !! throws; e.g. values 1, 4 and 2 show the 4 with a count
        // of 3.
        val grade = grades.maxBy { it.value }!!
        val extras = Bundle().apply {
            putString("subject", grade.subject)
            putInt("value", grade.value)
            putString("name", grade.name)
            putString("date", grade.date)
            putInt("changes", grades.size)
        }
        NotificationManager.post(context, AccountNotifyGroup.idFor(accountId), ID, extras,
                context.getString(R.string.grades_new_grade, grade.value, grade.subject),
                context.getString(R.string.grades_notify_text, grades.size),
                context.packageManager.getLaunchIntentForPackage(context.packageName),
                context.getString(R.string.grades_notify_channel))
    }

    /**
     * Null when the bundle has no subject, i.e. it didn't come from post.
     */
    fun readDataGrade(extras: Bundle): Grade? = extras.getString("subject")?.let {
        Grade(it, extras.getInt("value"), extras.getString("name")!!, extras.getString("date")!!)
    }

    /**
     * 0 when the key is missing.
     */
    fun readDataChanges(extras: Bundle): Int = extras.getInt("changes")
}
