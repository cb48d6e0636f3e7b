package com.evvetro.pos.ui.app

/**
 * Maps a list index to its item's content type; indexes must be within items.
 */
private class GlobalSearchItemContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
