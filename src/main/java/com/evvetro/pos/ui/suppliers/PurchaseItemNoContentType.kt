package com.evvetro.pos.ui.suppliers

// Default content type for ledger rows: none.
internal object PurchaseItemNoContentType : (Any?) -> Nothing? {
    /**
     * Null for every row, so all ledger rows share one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
