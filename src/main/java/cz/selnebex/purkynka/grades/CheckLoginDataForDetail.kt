/*
 * Asks the same login store as checkLoginData whether the given account is logged in.
 */
package cz.selnebex.purkynka.grades

import cz.selnebex.purkynka.grades.save.GradesLoginData

suspend fun checkLoginDataForDetail(accountId: String): Boolean {
    return GradesLoginData.instance.isLoggedIn(accountId)
}
