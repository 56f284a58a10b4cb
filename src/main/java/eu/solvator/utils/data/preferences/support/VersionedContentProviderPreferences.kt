/*
 * Answers only call(): getAll returns the whole map, and edit applies a batch of changes, then
 * notifies one uri per changed key and the root uri after a clear. The backing store is opened on
 * the first call, and when the version saved in it is below the provider's, onUpgrade may rewrite
 * it before the new version is committed. The version entry is hidden from getAll and written back
 * after a clear.
 */
package eu.solvator.utils.data.preferences.support

import android.content.ContentProvider
import android.content.ContentValues
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import eu.solvator.utils.data.preferences.provider.ISharedPreferencesProvider

// Serves the preferences of onPreparePreferencesProvider() to ContentProviderSharedPreferences(authority).
abstract class VersionedContentProviderPreferences<SP : SharedPreferences>(
        private val authority: String, private val version: Int) : ContentProvider() {

    /**
     * by lazy is synchronized by default, so concurrent first calls from binder threads wait for a
     * single open and upgrade.
     */
    private val preferences: SP by lazy {
        onPreparePreferencesProvider().getSharedPreferences().also {
            // A store without a version reads as 0; e.g. provider version 2 calls
            // onUpgrade(editor, 0, 2) on a new store.
            val from = it.getInt(KEY_VERSION, 0)
            if (from < version) {
                val editor = it.edit()
                onUpgrade(editor, from, version)
                editor.putInt(KEY_VERSION, version).commit()
            }
        }
    }

    abstract fun onPreparePreferencesProvider(): ISharedPreferencesProvider<SP>

    open fun onUpgrade(editor: SharedPreferences.Editor, from: Int, to: Int) {}

    @Suppress("UNCHECKED_CAST")
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method == METHOD_GET_ALL)
            // HashMap is Serializable; the version entry is removed from the copy, not from the
            // store.
            return Bundle().apply { putSerializable(KEY_VALUES, HashMap(preferences.all).apply { remove(KEY_VERSION) }) }
        // Unknown methods get ContentProvider's default, which returns null.
        if (method != METHOD_EDIT) return super.call(method, arg, extras)
        val changes = extras!!.getSerializable(KEY_VALUES) as Map<String, Any?>
        val clear = extras.getBoolean(KEY_CLEAR)
        val editor = preferences.edit()
        // A platform editor runs its clear before its puts at commit, so this version and the
        // batch's puts survive.
        if (clear) editor.clear().putInt(KEY_VERSION, version)
        changes.forEach { (key, value) ->
            when (value) {
                // A value of none of these scalar types is taken as a string set; anything else
                // throws ClassCastException.
                null -> editor.remove(key)
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putStringSet(key, value as Set<String>)
            }
        }
        // Committed before notifying, so observers that read on notice see the new values.
        editor.commit()
        val uri = Uri.parse("content://$authority")
        if (clear) context!!.contentResolver.notifyChange(uri, null)
        // Uri.encode keeps a key containing a slash as one path segment.
        changes.keys.forEach { context!!.contentResolver.notifyChange(Uri.withAppendedPath(uri, Uri.encode(it)), null) }
        return null
    }

    override fun onCreate() = true

    // Only call() is served.
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null

    override fun getType(uri: Uri) = null

    override fun insert(uri: Uri, values: ContentValues?) = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    private companion object {
        const val KEY_VERSION = "eu.solvator.utils.data.preferences.VERSION"
    }
}
