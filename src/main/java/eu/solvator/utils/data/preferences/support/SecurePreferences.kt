/*
 * Stores every value as one Base64 string: a random 16-byte IV followed by the AES-CBC ciphertext
 * of a type letter plus the value's text. Getters decode that string, take the type back from the
 * letter and parse the rest. Whatever the class does not override, such as contains and listener
 * registration, goes straight to the wrapped store and so sees raw keys and encrypted values.
 * Writes pass through an Editor that encrypts at each put and leaves commit and apply to the inner
 * editor.
 */
package eu.solvator.utils.data.preferences.support

import android.content.SharedPreferences
import android.util.Base64
import org.json.JSONArray
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// Keeps each value AES-encrypted in the wrapped preferences behind the first letter of its type's name;
// the key is made on first use and kept there under KEY.
class SecurePreferences<out SP : SharedPreferences>(val preferences: SP) : SharedPreferences by preferences {

    /**
     * On first use the generated key is committed synchronously before being decoded, so every
     * later instance over the same store reads the same key.
     */
    private val key = SecretKeySpec(Base64.decode(preferences.getString(KEY, null)
            ?: Base64.encodeToString(KeyGenerator.getInstance("AES").generateKey().encoded, 0)
                    .also { preferences.edit().putString(KEY, it).commit() }, 0), "AES")

    private fun cipher(mode: Int, iv: ByteArray) =
            Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, key, IvParameterSpec(iv)) }

    private fun decode(value: Any?): Any? {
        val bytes = Base64.decode(value as String, 0)
        // The first 16 bytes are the IV and the rest is ciphertext; a value that is not such a
        // string, or was made with another key, makes the cast, Base64 or doFinal throw.
        val text = String(cipher(Cipher.DECRYPT_MODE, bytes.copyOf(16)).doFinal(bytes, 16, bytes.size - 16))
        return text.substring(1).let {
            // E.g. 5 is stored as I5, true as Btrue, a String x as Sx, which falls to else, and a
            // set as J followed by its JSON array text.
            when (text[0]) {
                'I' -> it.toInt()
                'L' -> it.toLong()
                'F' -> it.toFloat()
                'B' -> it.toBoolean()
                'J' -> JSONArray(it).let { array -> (0 until array.length()).map { array.getString(it) }.toSet() }
                else -> it
            }
        }
    }

    /**
     * The key entry is left out; one value that cannot be decrypted makes the whole call throw.
     */
    override fun getAll(): Map<String, *> = preferences.all.filterKeys { it != KEY }.mapValues { decode(it.value) }

    /**
     * A missing key gives null, so getters fall back to their default without decrypting.
     */
    private fun get(key: String) = if (preferences.contains(key)) decode(preferences.getString(key, null)) else null

    override fun getString(key: String, defValue: String?) = get(key) as String? ?: defValue

    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?) = get(key) as Set<String>? ?: defValues

    override fun getInt(key: String, defValue: Int) = get(key) as Int? ?: defValue

    override fun getLong(key: String, defValue: Long) = get(key) as Long? ?: defValue

    override fun getFloat(key: String, defValue: Float) = get(key) as Float? ?: defValue

    override fun getBoolean(key: String, defValue: Boolean) = get(key) as Boolean? ?: defValue

    override fun edit(): SharedPreferences.Editor = Editor(preferences.edit())

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor by editor {

        private fun put(key: String, value: Any?) = apply {
            if (value == null) editor.remove(key) else {
                // A new IV for each value, so equal values encrypt to different strings.
                val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
                // simpleName[0] gives the letter decode switches on: Integer I, Long L, Float F,
                // Boolean B, JSONArray J, String S.
                val text = value.javaClass.simpleName[0] + value.toString()
                editor.putString(key, Base64.encodeToString(iv + cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.toByteArray()), 0))
            }
        }

        override fun putString(key: String, value: String?) = put(key, value)

        // Sets travel as a JSONArray so decode can turn them back into a Set.
        override fun putStringSet(key: String, values: Set<String>?) = put(key, values?.let { JSONArray(it) })

        override fun putInt(key: String, value: Int) = put(key, value)

        override fun putLong(key: String, value: Long) = put(key, value)

        override fun putFloat(key: String, value: Float) = put(key, value)

        override fun putBoolean(key: String, value: Boolean) = put(key, value)

        override fun remove(key: String) = put(key, null)

        // Keeps the key, without which nothing stored could be read.
        override fun clear() = apply { preferences.all.keys.minus(KEY).forEach { editor.remove(it) } }
    }

    private companion object {
        const val KEY = "eu.solvator.utils.data.preferences.support.SecurePreferences.KEY"
    }
}
