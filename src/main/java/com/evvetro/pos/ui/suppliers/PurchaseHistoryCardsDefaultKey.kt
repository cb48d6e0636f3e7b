/*
 * Key function that ignores its argument and always returns null.
 */
package com.evvetro.pos.ui.suppliers

object PurchaseHistoryCardsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
