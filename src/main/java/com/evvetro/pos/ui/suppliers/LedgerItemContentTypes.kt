/*
 * Turns a row index into the content type of the item at that index for a lazy list.
 */
package com.evvetro.pos.ui.suppliers

internal class LedgerItemContentTypes(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
