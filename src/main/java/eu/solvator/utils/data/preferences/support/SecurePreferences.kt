package eu.solvator.utils.data.preferences.support

import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// Keeps every value AES-encrypted in the wrapped preferences; the key is made once per install and
// kept there under KEY. A value's type is stored with it as its first character.
class SecurePreferences<out SP : SharedPreferences>(val preferences: SP) : SharedPreferences {

    private val key = SecretKeySpec(Base64.decode(preferences.getString(KEY, null) ?: newKey(), Base64.NO_WRAP), "AES")

    private fun newKey(): String = Base64.encodeToString(KeyGenerator.getInstance("AES").apply { init(128) }.generateKey().encoded, Base64.NO_WRAP)
            .also { preferences.edit().putString(KEY, it).commit() }

    private fun cipher(mode: Int, iv: ByteArray) =
            Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, key, IvParameterSpec(iv)) }

    private fun encrypt(value: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(iv + cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    private fun decrypt(value: String): String {
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        return String(cipher(Cipher.DECRYPT_MODE, bytes.copyOf(16)).doFinal(bytes, 16, bytes.size - 16))
    }

    private fun decode(value: Any?): Any? = when (value) {
        is String -> decrypt(value).let {
            val text = it.substring(1)
            when (it[0]) {
                'i' -> text.toInt()
                'l' -> text.toLong()
                'f' -> text.toFloat()
                'b' -> text.toBoolean()
                else -> text
            }
        }
        is Set<*> -> value.map { decrypt(it as String) }.toSet()
        else -> null
    }

    private fun get(key: String) = decode(preferences.all[key])

    override fun getAll(): Map<String, *> = preferences.all.filterKeys { it != KEY }.mapValues { decode(it.value) }

    override fun getString(key: String, defValue: String?) = get(key) as String? ?: defValue

    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?) = get(key) as Set<String>? ?: defValues

    override fun getInt(key: String, defValue: Int) = get(key) as Int? ?: defValue

    override fun getLong(key: String, defValue: Long) = get(key) as Long? ?: defValue

    override fun getFloat(key: String, defValue: Float) = get(key) as Float? ?: defValue

    override fun getBoolean(key: String, defValue: Boolean) = get(key) as Boolean? ?: defValue

    override fun contains(key: String) = preferences.contains(key)

    override fun edit(): SharedPreferences.Editor = Editor(preferences.edit())

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
            preferences.registerOnSharedPreferenceChangeListener(listener)

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
            preferences.unregisterOnSharedPreferenceChangeListener(listener)

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {

        private fun put(key: String, type: Char, value: Any?) = apply {
            if (value == null) editor.remove(key) else editor.putString(key, encrypt("$type$value"))
        }

        override fun putString(key: String, value: String?) = put(key, 's', value)

        override fun putStringSet(key: String, values: Set<String>?) = apply {
            if (values == null) editor.remove(key) else editor.putStringSet(key, values.map { encrypt(it) }.toSet())
        }

        override fun putInt(key: String, value: Int) = put(key, 'i', value)

        override fun putLong(key: String, value: Long) = put(key, 'l', value)

        override fun putFloat(key: String, value: Float) = put(key, 'f', value)

        override fun putBoolean(key: String, value: Boolean) = put(key, 'b', value)

        override fun remove(key: String) = apply { editor.remove(key) }

        // Keeps the key, without which nothing stored could be read.
        override fun clear() = apply { preferences.all.keys.filter { it != KEY }.forEach { editor.remove(it) } }

        override fun commit() = editor.commit()

        override fun apply() = editor.apply()
    }

    private companion object {
        const val KEY = "eu.solvator.utils.data.preferences.support.SecurePreferences.KEY"
    }
}
