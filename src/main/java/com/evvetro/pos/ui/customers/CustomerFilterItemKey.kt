/*
 * Maps a list index to the caller's key for that item.
 */
package com.evvetro.pos.ui.customers

internal class CustomerFilterItemKey<T>(
    val key: (T) -> Any,
    val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
