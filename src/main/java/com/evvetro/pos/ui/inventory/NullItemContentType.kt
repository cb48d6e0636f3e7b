package com.evvetro.pos.ui.inventory

/**
 * Returns null for every item, so all items share one content type.
 */
private object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
