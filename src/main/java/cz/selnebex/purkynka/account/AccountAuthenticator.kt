/*
 * Connects the app's account type to the system account framework. When an account is requested,
 * the authenticator shows no prompt: it creates the single account if needed and answers at once
 * with its name and type. Credential and token calls either throw or give empty answers. The
 * service returns the authenticator's binder to the system.
 */
package cz.selnebex.purkynka.account

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle

// The account only marks the app's data: it has no credentials or tokens of its own.
class AccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?,
                            requiredFeatures: Array<out String>?, options: Bundle?): Bundle {
        // Runs first so that first() below finds an account; if the list is still empty, first()
        // throws NoSuchElementException.
        AccountsManager.createAccountIfNone(context)
        val account = AccountsManager.getAccounts(context).first()
        return Bundle().apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
            putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
        }
    }

    /**
     * This and the two other throwing overrides mark editing, tokens and credential updates as
     * unsupported.
     */
    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?) = throw UnsupportedOperationException()

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null

    override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?,
                              options: Bundle?) = throw UnsupportedOperationException()

    override fun getAuthTokenLabel(authTokenType: String?): String? = null

    override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?,
                                   options: Bundle?) = throw UnsupportedOperationException()

    /**
     * Every feature query answers false.
     */
    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?) =
            Bundle().apply { putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) }
}

class AccountAuthenticatorService : Service() {

    /**
     * Each bind creates a new authenticator with the service as its context.
     */
    override fun onBind(intent: Intent?) = AccountAuthenticator(this).iBinder
}
