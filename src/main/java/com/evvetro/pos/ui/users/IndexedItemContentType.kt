package com.evvetro.pos.ui.users

/**
 * Same index-to-item lookup, but for content types; an index outside items throws.
 */
private class IndexedItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
