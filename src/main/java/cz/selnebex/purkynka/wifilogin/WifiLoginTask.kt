package cz.selnebex.purkynka.wifilogin

import kotlinx.android.synthetic.main.fragment_wifi_login.*
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.asReference

// The login of the login button; a click while one runs is ignored.
class WifiLoginTask(private val self: Ref<WifiLoginFragment>) {

    var job: Job? = null
        private set

    fun start(accountId: String, username: String, password: String) {
        if (job?.isActive == true) return
        job = launch(UI) {
            val holder = self().holder
            val box = self().boxScrollView
            // An empty password asks for the saved credentials.
            loginAndShowResult(holder, password.isBlank(), accountId, username, password, box.asReference(), box)
            awaitAndHideLoading(holder, self)
        }
    }
}
