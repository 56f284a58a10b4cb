/*
 * Looks up the saved username for one network ID; the result may be null.
 */
package cz.selnebex.purkynka.wifilogin

import cz.selnebex.purkynka.wifilogin.save.WifiLoginData

internal fun loadUsername(wifiId: String): String? {
    return WifiLoginData.loginData.getUsername(wifiId)
}
