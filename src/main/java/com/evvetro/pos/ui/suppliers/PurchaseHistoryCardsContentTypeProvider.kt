/*
 * Turns a per-purchase content-type function into an index-based one for lazy card lists, by
 * reading items[index].
 */
package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.entity.PurchaseEntity

class PurchaseHistoryCardsContentTypeProvider(
    private val contentType: Function1<PurchaseEntity, Any?>,
    private val items: List<PurchaseEntity>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
