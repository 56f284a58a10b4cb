/*
 * Picks the first account of the app's type once, at construction; accountId is its name.
 */
package cz.selnebex.purkynka.account

import android.accounts.Account
import android.content.Context

class ActiveAccountHolder(context: Context) {

    val account: Account? = AccountsManager.getAccounts(context).firstOrNull()

    val accountId: String?
        get() = account?.name
}
