/*
 * Suspends while a background task reads the stored credentials for one account.
 */
package cz.selnebex.purkynka.wifilogin

import cz.selnebex.purkynka.wifilogin.save.WifiLoginData
import org.jetbrains.anko.coroutines.experimental.bg

suspend fun loadCredentials(accountId: String): Pair<String?, String?> = bg {
    // When nothing is stored for the account, the result is a pair of two nulls rather than null.
    WifiLoginData.loginData.getCredentials(accountId) ?: null to null
}.await()
