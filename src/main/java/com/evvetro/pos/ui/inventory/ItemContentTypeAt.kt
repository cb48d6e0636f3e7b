/*
 * Adapts a per-row content type function to index lookups, reading the row from items; bad indexes
 * throw.
 */
package com.evvetro.pos.ui.inventory

import com.evvetro.pos.data.local.model.InventoryProductRow

internal class ItemContentTypeAt(
    private val contentType: Function1<InventoryProductRow, Any?>,
    private val items: List<InventoryProductRow>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
