/*
 * Derives one notification group id per account from its id.
 */
package cz.selnebex.purkynka.account.notify

object AccountNotifyGroup {

    fun idFor(accountId: String) = "cz.selnebex.purkynka.account.notify.$accountId"
}
