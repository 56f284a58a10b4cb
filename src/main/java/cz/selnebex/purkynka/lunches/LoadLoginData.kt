package cz.selnebex.purkynka.lunches

import cz.selnebex.purkynka.lunches.save.LunchesLoginData

/**
 * Reports whether the given account id is logged in.
 */
fun loadLoginData(it: String): Boolean = LunchesLoginData.getInstance().isLoggedIn(it)
