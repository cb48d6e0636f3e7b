/*
 * Turns an item-based key lambda into an index-based lookup over a fixed list.
 */
package com.evvetro.pos.ui.customers

private class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
