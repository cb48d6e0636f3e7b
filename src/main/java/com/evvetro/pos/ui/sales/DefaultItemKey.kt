package com.evvetro.pos.ui.sales

// Yields null for every list item.
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * A null key makes the lazy list key items by position.
     */
    override fun invoke(item: Any?): Any? = null
}
