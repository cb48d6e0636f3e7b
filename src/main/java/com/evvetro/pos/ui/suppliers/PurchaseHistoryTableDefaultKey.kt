package com.evvetro.pos.ui.suppliers

/**
 * Key function that ignores its argument and always returns null.
 */
object PurchaseHistoryTableDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
