package com.evvetro.pos.ui.settings

/** Resolves the lazy list content type of the item at a given index. */
class SettingsTabContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items; otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
