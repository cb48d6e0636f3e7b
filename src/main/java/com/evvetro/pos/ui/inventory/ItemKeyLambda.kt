package com.evvetro.pos.ui.inventory

/**
 * Maps an index to its item's key; an index outside items throws.
 */
private class ItemKeyLambda(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
