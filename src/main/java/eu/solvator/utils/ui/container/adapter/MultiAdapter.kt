package eu.solvator.utils.ui.container.adapter

import android.content.Context
import eu.solvator.utils.ui.container.items.custom.CustomItem

// Items kept per key; the keys follow each other in the order they were first used.
open class MultiAdapter<T : CustomItem>(context: Context) : CustomItemAdapter<T>(context) {

    private val sections = LinkedHashMap<String, List<T>>()

    fun setItems(key: String, items: List<T>) {
        // Position of the key's first item is the size of all earlier sections. With a (2 items)
        // and b (3 items), b starts at 2.
        val start = sections.entries.takeWhile { it.key != key }.sumBy { it.value.size }
        createEditor().apply {
            // Each removal shifts the next old item to start.
            repeat(sections[key]?.size ?: 0) { remove(start) }
            items.forEachIndexed { i, item -> add(start + i, item) }
        }.finishEditing(key)
        // Recorded only after a successful finishEditing(), so a refused edit leaves sections as
        // they were. A new key goes last.
        sections[key] = items.toList()
    }

    fun removeItems(key: String) = setItems(key, emptyList())
}
