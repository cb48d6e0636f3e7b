package com.evvetro.pos.ui.suppliers

// Default content type: every item gets none.
object SupplierProductRankingNoContentType : (Any?) -> Nothing? {
    /**
     * Null for every item puts all rows in one reusable content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
