/*
 * Reports the login state stored under key in the shared login data.
 */
package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.lunches.save.LunchesLoginData

internal fun loadLoggedIn(key: String): Boolean =
        LunchesLoginData.instance.isLoggedIn(key)
