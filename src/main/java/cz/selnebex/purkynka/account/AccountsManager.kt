/*
 * Finds and creates accounts of the app's own type through the system AccountManager.
 */
package cz.selnebex.purkynka.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context

object AccountsManager {

    const val ACCOUNT_TYPE = "cz.selnebex.purkynka.account"

    fun getAccounts(context: Context): List<Account> =
            AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).toList()

    // The app works with one account, made on the first start.
    fun createAccountIfNone(context: Context) {
        if (getAccounts(context).isEmpty())
            // The account is added without a password or user data; only its name and type matter.
            AccountManager.get(context).addAccountExplicitly(Account("Purkyňka", ACCOUNT_TYPE), null, null)
    }
}
