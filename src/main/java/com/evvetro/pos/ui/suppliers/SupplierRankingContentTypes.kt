package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.repository.SupplierPurchaseRanking

// Maps a lazy-list index to the content type of the ranking at that index.
class SupplierRankingContentTypes(
    private val contentType: (Any) -> Any?,
    private val items: List<SupplierPurchaseRanking>
) : (Int) -> Any? {
    /**
     * Index must lie within items; a null from contentType is returned as is.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
