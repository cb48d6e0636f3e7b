package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.entity.PurchaseEntity

// Maps a lazy-list index to the content type of the purchase at that index.
class SupplierReportPurchaseContentTypes(
    private val contentType: (Any) -> Any?,
    private val items: List<PurchaseEntity>
) : (Int) -> Any? {
    /**
     * Index must lie within items; a null from contentType is returned as is.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
