/*
 * Logs into the Wi-Fi portal off the UI thread. It loads the login page, takes the form's action
 * from it, and posts the username and password there, form-encoded. On a 200 answer it counts the
 * login for the active account. A page without the form, or a page that is not found, gives
 * FAIL_NO_LOGIN_PAGE; any other I/O failure or status gives FAIL_CONNECTION.
 */
package cz.selnebex.purkynka.wifilogin.load

import android.content.Context
import cz.selnebex.purkynka.account.ActiveAccountHolder
import cz.selnebex.purkynka.wifilogin.save.WifiData
import kotlinx.coroutines.experimental.Deferred
import org.jetbrains.anko.coroutines.experimental.bg
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object WifiLoginFetcher {

    enum class ForceLogin { ASK }

    enum class LoginResult { SUCCESS, FAIL_NO_LOGIN_PAGE, FAIL_CONNECTION }

    // The school Wi-Fi's portal; tests point it at the replacement server.
    var baseUrl = "https://wifi.sspbrno.cz"

    /**
     * The form must have an action attribute followed by the username and then the password field;
     * group 1 holds the action.
     */
    private val loginForm = Regex("<form[^>]*action=\"([^\"]+)\".*name=\"username\".*name=\"password\"", RegexOption.DOT_MATCHES_ALL)

    // ASK, the one mode: the login goes out when the portal asks for it with its login page.
    fun login(context: Context, user: String, pass: String, force: ForceLogin): Deferred<LoginResult> = bg {
        try {
            val action = loginForm.find(URL("$baseUrl/login.html").readText())?.groupValues?.get(1)
                    ?: return@bg LoginResult.FAIL_NO_LOGIN_PAGE
            // The action is resolved against the base URL, so a relative action such as /do goes
            // to the same host.
            val connection = URL(URL(baseUrl), action).openConnection() as HttpURLConnection
            connection.doOutput = true
            connection.outputStream.use {
                it.write("username=${URLEncoder.encode(user, "UTF-8")}&password=${URLEncoder.encode(pass, "UTF-8")}".toByteArray())
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return@bg LoginResult.FAIL_CONNECTION
            ActiveAccountHolder(context).accountId?.let { WifiData.instance.countLogin(it) }
            LoginResult.SUCCESS
        } catch (e: FileNotFoundException) {
            LoginResult.FAIL_NO_LOGIN_PAGE
        } catch (e: IOException) {
            LoginResult.FAIL_CONNECTION
        }
    }
}
