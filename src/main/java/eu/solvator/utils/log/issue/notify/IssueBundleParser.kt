/*
 * Writes an Issue into a Bundle under four fixed keys and reads it back, for the extras stored
 * with issue notifications.
 */
package eu.solvator.utils.log.issue.notify

import android.os.Bundle

object IssueBundleParser {

    private const val PRIORITY = "eu.solvator.utils.log.issue.PRIORITY"
    private const val TAG = "eu.solvator.utils.log.issue.TAG"
    private const val MESSAGE = "eu.solvator.utils.log.issue.MESSAGE"
    private const val TIME = "eu.solvator.utils.log.issue.TIME"

    fun createBundle(issue: Issue): Bundle = Bundle().apply {
        putInt(PRIORITY, issue.priority)
        putString(TAG, issue.tag)
        putString(MESSAGE, issue.message)
        putLong(TIME, issue.time)
    }

    fun extractIssue(bundle: Bundle): Issue? {
        // getInt and getLong give 0 for absent keys, so presence is checked first; a missing tag
        // or message also yields null.
        if (!bundle.containsKey(PRIORITY) || !bundle.containsKey(TIME)) return null
        return Issue(bundle.getInt(PRIORITY), bundle.getString(TAG) ?: return null,
                bundle.getString(MESSAGE) ?: return null, bundle.getLong(TIME))
    }
}
