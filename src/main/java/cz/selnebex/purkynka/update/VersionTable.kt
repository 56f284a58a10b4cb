/*
 * Maps each version code that has release notes to its display name and notes string; a code
 * missing from the map has no notes. current reads the installed version code from the package
 * manager.
 */
package cz.selnebex.purkynka.update

import android.content.Context
import android.support.annotation.StringRes
import cz.selnebex.purkynka.R

object VersionTable {

    class Version(val name: String, @StringRes val changes: Int)

    private val versions = mapOf(
            5 to Version("1.4", R.string.version_changes_5),
            6 to Version("1.5", R.string.version_changes_6)
    )

    fun get(): Map<Int, Version> = versions

    // The installed version is the manifest's versionCode.
    fun current(context: Context): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
