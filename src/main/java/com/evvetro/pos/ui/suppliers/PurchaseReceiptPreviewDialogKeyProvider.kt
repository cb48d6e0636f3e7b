/*
 * Generic adapter that maps an index to the key of items[index].
 */
package com.evvetro.pos.ui.suppliers

class PurchaseReceiptPreviewDialogKeyProvider<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
