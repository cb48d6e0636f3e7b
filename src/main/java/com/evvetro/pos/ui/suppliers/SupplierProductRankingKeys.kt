package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.repository.SupplierProductRanking

// Maps a lazy-list index to the key of the product ranking at that index.
class SupplierProductRankingKeys(
    private val key: (Any) -> Any,
    private val items: List<SupplierProductRanking>
) : (Int) -> Any {
    /**
     * Index must lie within items; the key lambda receives the ranking typed as Any.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
