/*
 * Delegates to the shared login-data store's isLoggedIn check for one network ID.
 */
package cz.selnebex.purkynka.wifilogin

import cz.selnebex.purkynka.wifilogin.save.WifiLoginData

internal fun hasLoginData(wifiId: String): Boolean {
    return WifiLoginData.loginData.isLoggedIn(wifiId)
}
