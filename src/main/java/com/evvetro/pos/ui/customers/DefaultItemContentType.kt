package com.evvetro.pos.ui.customers

// Default content type for lazy list items: no content type for any item.
private object DefaultItemContentType : (Any?) -> Nothing? {
    /**
     * Null is a valid content type, so all items share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
