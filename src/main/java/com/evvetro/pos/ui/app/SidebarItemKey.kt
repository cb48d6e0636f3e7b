package com.evvetro.pos.ui.app

/**
 * Maps a list index to its item's key; out-of-range indexes throw.
 */
private class SidebarItemKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
