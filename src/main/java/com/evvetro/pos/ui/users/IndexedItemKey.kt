package com.evvetro.pos.ui.users

/**
 * Turns a per-item key function into a lookup by index; the index must be within items.
 */
private class IndexedItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
