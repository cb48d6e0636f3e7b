package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.entity.PurchaseEntity

// Maps a lazy-list index to the key of the purchase at that index.
class SupplierReportPurchaseKeys(
    private val key: (Any) -> Any,
    private val items: List<PurchaseEntity>
) : (Int) -> Any {
    /**
     * Index must lie within items; the key lambda receives the purchase typed as Any.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
