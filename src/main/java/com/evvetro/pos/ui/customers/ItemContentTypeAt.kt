/*
 * Turns an item-based contentType lambda into an index-based lookup over a fixed list.
 */
package com.evvetro.pos.ui.customers

private class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
