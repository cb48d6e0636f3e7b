/*
 * Ignores its argument and always returns null.
 */
package com.evvetro.pos.ui.credit

class NullItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
