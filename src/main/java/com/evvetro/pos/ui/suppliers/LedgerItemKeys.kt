/*
 * Turns a row index into the key of the item at that index.
 */
package com.evvetro.pos.ui.suppliers

internal class LedgerItemKeys(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
