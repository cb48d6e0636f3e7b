/*
 * Applies key to items[index], giving each position its item's key.
 */
package com.evvetro.pos.ui.credit

class CreditItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
