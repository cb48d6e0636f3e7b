/*
 * Maps a list index to the content type the caller's function gives that item.
 */
package com.evvetro.pos.ui.customers

internal class CustomerFilterItemType<T>(
    val contentType: (T) -> Any?,
    val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
