/*
 * A SharedPreferences that keeps no local copy: every getter fetches the whole map through
 * ContentResolver.call and picks one entry, and every editor sends its collected changes in a
 * single call when committed. Change notices return as content observer callbacks and reach the
 * registered listeners with the key read from the notified uri. The constants at the end are the
 * method names and bundle keys the serving provider reads too, so both sides must use the same
 * values.
 */
package eu.solvator.utils.data.preferences.support

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArraySet

// Reads and edits go to the VersionedContentProviderPreferences of the authority, so all processes share one store.
class ContentProviderSharedPreferences(context: Context, authority: String) : SharedPreferences {

    private val resolver = context.contentResolver
    private val uri = Uri.parse("content://$authority")
    private val listeners = CopyOnWriteArraySet<OnSharedPreferenceChangeListener>()

    init {
        // The provider notifies content://authority/key per changed key, the bare uri after clear().
        resolver.registerContentObserver(uri, true, object : ContentObserver(null) {
            // The provider encodes each key into the path and pathSegments decodes it, so
            // listeners get the key back; for the bare uri after a clear, or a null uri, they get
            // null.
            override fun onChange(selfChange: Boolean, uri: Uri?) =
                    listeners.forEach { it.onSharedPreferenceChanged(this@ContentProviderSharedPreferences, uri?.pathSegments?.firstOrNull()) }
        })
    }

    /**
     * The !! and cast rely on the provider answering getAll with a Serializable map under
     * KEY_VALUES.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getAll() = resolver.call(uri, METHOD_GET_ALL, null, null)!!.getSerializable(KEY_VALUES) as Map<String, *>

    /**
     * A missing key or stored null gives defValue, but a value of another type makes the cast
     * throw ClassCastException; each getter moves the full map across processes.
     */
    override fun getString(key: String, defValue: String?) = all[key] as String? ?: defValue

    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?) = all[key] as Set<String>? ?: defValues

    override fun getInt(key: String, defValue: Int) = all[key] as Int? ?: defValue

    override fun getLong(key: String, defValue: Long) = all[key] as Long? ?: defValue

    override fun getFloat(key: String, defValue: Float) = all[key] as Float? ?: defValue

    override fun getBoolean(key: String, defValue: Boolean) = all[key] as Boolean? ?: defValue

    override fun contains(key: String) = all.containsKey(key)

    override fun edit(): SharedPreferences.Editor = Editor()

    override fun registerOnSharedPreferenceChangeListener(listener: OnSharedPreferenceChangeListener) {
        listeners += listener
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: OnSharedPreferenceChangeListener) {
        listeners -= listener
    }

    // A null value removes the key.
    private inner class Editor : SharedPreferences.Editor {
        private val changes = HashMap<String, Any?>()
        /**
         * The provider applies clear before the puts, so clear() followed by putString keeps the
         * new value.
         */
        private var clear = false

        private fun put(key: String, value: Any?) = also { changes[key] = value }

        override fun putString(key: String, value: String?) = put(key, value)

        /**
         * A HashSet copy is Serializable and no longer tied to the caller's set.
         */
        override fun putStringSet(key: String, values: Set<String>?) = put(key, values?.let { HashSet(it) })

        override fun putInt(key: String, value: Int) = put(key, value)

        override fun putLong(key: String, value: Long) = put(key, value)

        override fun putFloat(key: String, value: Float) = put(key, value)

        override fun putBoolean(key: String, value: Boolean) = put(key, value)

        override fun remove(key: String) = put(key, null)

        override fun clear() = also { clear = true }

        /**
         * The editor is not reset afterwards, so committing it again resends the same changes.
         */
        override fun commit(): Boolean {
            resolver.call(uri, METHOD_EDIT, null, Bundle().apply {
                putSerializable(KEY_VALUES, changes)
                putBoolean(KEY_CLEAR, clear)
            })
            return true
        }

        /**
         * Not asynchronous here: it makes the same cross-process call as commit and waits until
         * the provider returns.
         */
        override fun apply() {
            commit()
        }
    }
}

internal const val METHOD_GET_ALL = "getAll"
internal const val METHOD_EDIT = "edit"
internal const val KEY_VALUES = "values"
internal const val KEY_CLEAR = "clear"
