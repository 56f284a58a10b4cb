/*
 * Asks the shared grades login store whether the given account is currently logged in.
 */
package cz.selnebex.purkynka.grades

import cz.selnebex.purkynka.grades.save.GradesLoginData

suspend fun checkLoginData(accountId: String): Boolean {
    return GradesLoginData.instance.isLoggedIn(accountId)
}
