/*
 * Applies contentType to items[index]; an index outside items throws.
 */
package com.evvetro.pos.ui.credit

class CreditItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
