/*
 * Posts a release-notes notification for one version, and reads back which version a
 * notification's extras belong to. Every post uses the same group and channel, so all of them can
 * be cleared together. Each post carries an intent for MainActivity.
 */
package cz.selnebex.purkynka.update.notify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cz.selnebex.purkynka.MainActivity
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.update.VersionTable
import eu.solvator.utils.getFormattedText
import eu.solvator.utils.notifications.manager.NotificationManager

object VersionChangeNotifications {

    const val GROUP = "cz.selnebex.purkynka.update.notify.group"
    const val CHANNEL = "cz.selnebex.purkynka.update.notify.version_changes"
    private const val EXTRA_VERSION_CODE = "cz.selnebex.purkynka.update.notify.VERSION_CODE"

    fun post(context: Context, code: Int, version: VersionTable.Version) =
            NotificationManager.post(context, GROUP, CHANNEL, Bundle().apply { putInt(EXTRA_VERSION_CODE, code) },
                    context.getFormattedText(R.string.version_changes_title, version.name, code), context.getText(version.changes),
                    Intent(context, MainActivity::class.java), context.getText(R.string.version_changes_channel))

    /**
     * containsKey is checked first because getInt returns 0 for a missing key, which would look
     * like a real version code.
     */
    fun readVersionCode(bundle: Bundle): Int? =
            if (bundle.containsKey(EXTRA_VERSION_CODE)) bundle.getInt(EXTRA_VERSION_CODE) else null
}
