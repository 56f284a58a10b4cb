/*
 * Asks the shared LunchesLoginData instance whether the given key is logged in.
 */
package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.lunches.save.LunchesLoginData

internal fun checkLoginData(key: String): Boolean =
        LunchesLoginData.instance.isLoggedIn(key)
