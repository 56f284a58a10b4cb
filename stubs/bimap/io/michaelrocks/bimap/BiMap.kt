// Stands in for io.michaelrocks.bimap: maps whose values are unique, each bound to one key.
package io.michaelrocks.bimap

import java.util.Collections

/**
 * The library's BiMap also offers an inverse view; this one doesn't.
 */
interface BiMap<K : Any, V : Any> : Map<K, V>

interface MutableBiMap<K : Any, V : Any> : BiMap<K, V>, MutableMap<K, V>

class HashBiMap<K : Any, V : Any>(capacity: Int = 16) : AbstractMutableMap<K, V>(), MutableBiMap<K, V> {
    private val direct = HashMap<K, V>(capacity)
    private val reverse = HashMap<V, K>(capacity)

    // Read-only view: a write through it would bypass the reverse map.
    override val entries: MutableSet<MutableMap.MutableEntry<K, V>> = Collections.unmodifiableMap(direct).entries

    override fun get(key: K): V? = direct[key]

    override fun containsKey(key: K) = direct.containsKey(key)

    override fun containsValue(value: V) = reverse.containsKey(value)

    override fun put(key: K, value: V): V? {
        val owner = reverse[value]
        require(owner == null || owner == key) { "Value $value is already bound to key $owner" }
        val old = direct.put(key, value)
        if (old != null) reverse.remove(old)
        reverse[value] = key
        return old
    }

    override fun remove(key: K): V? = direct.remove(key)?.also { reverse.remove(it) }

    override fun clear() {
        direct.clear()
        reverse.clear()
    }
}
