/*
 * Turns a row index into the content type of the purchase item at that index.
 */
package com.evvetro.pos.ui.suppliers

internal class PurchaseItemContentTypes(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
