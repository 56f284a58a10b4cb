/*
 * Reads the username saved for the given account from the grades login store.
 */
package cz.selnebex.purkynka.grades

import cz.selnebex.purkynka.grades.save.GradesLoginData

suspend fun loadLoginName(accountId: String): String {
    return GradesLoginData.instance.getUsername(accountId)
}
