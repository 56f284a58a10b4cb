/*
 * Returns the login count that the WifiData instance holds for one network ID.
 */
package cz.selnebex.purkynka.wifilogin

import cz.selnebex.purkynka.wifilogin.save.WifiData

internal fun loadLoginCount(wifiId: String): Int {
    return WifiData.instance.getLoginCount(wifiId)
}
