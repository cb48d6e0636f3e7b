package com.evvetro.pos.ui.users

/**
 * Key function that maps every item to null.
 */
private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
