// Stands in for the school's Wi-Fi portal: its login page has a form for username and password and
// accepts the accounts of data/wifi.json.
package cz.selnebex.purkynka.server

private const val FORM = "<html><body><form method=\"post\" action=\"/login.html\">" +
        "<input name=\"username\"><input name=\"password\" type=\"password\"></form></body></html>"

fun wifiPortal() {
    val accounts = ReplacementServer.data("wifi").getJSONObject("accounts")
    var form = true
    // Tests take the form off the page with ?shown=false.
    ReplacementServer.handle("/login.html/form") { _, params -> form = params["shown"] != "false"; 200 to "" }
    ReplacementServer.handle("/login.html") { exchange, params ->
        val password = accounts.optString(params["username"] ?: "", null)
        when {
            exchange.requestMethod == "GET" -> 200 to if (form) FORM else "<html><body>Wi-Fi</body></html>"
            password != null && password == params["password"] -> 200 to "<html><body>Logged in</body></html>"
            else -> 403 to FORM
        }
    }
}
