package cz.selnebex.purkynka.server

import cz.selnebex.purkynka.wifilogin.load.WifiLoginFetcher

// The school's Wi-Fi portal: its login page has a form for username and password and takes the
// accounts of data/wifi.json. A test may take the form off the page.
object WifiPortalArea {

    @Volatile
    var form = true

    private const val FORM = "<form method=\"post\" action=\"/wifi/login.html\">" +
            "<input name=\"username\"><input name=\"password\" type=\"password\"></form>"

    fun start() {
        form = true
        val accounts = ReplacementServer.data("wifi").getJSONObject("accounts")
        WifiLoginFetcher.baseUrl = "${ReplacementServer.url}/wifi"
        ReplacementServer.handle("/wifi/login.html") { exchange, params ->
            val password = accounts.optString(params["username"] ?: "", null)
            when {
                exchange.requestMethod == "GET" -> 200 to if (form) FORM else "<p>Welcome</p>"
                password != null && password == params["password"] -> 200 to "<p>Logged in</p>"
                else -> 403 to FORM
            }
        }
    }
}
