package com.evvetro.pos.ui.suppliers

// Default content type for purchase rows: none.
internal object PurchaseItemNoKey : (Any?) -> Nothing? {
    /**
     * Null for every row, so all purchase rows share one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
