package com.evvetro.pos.ui.history

/**
 * Returns null for any item, so no item gets its own key.
 */
private object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
