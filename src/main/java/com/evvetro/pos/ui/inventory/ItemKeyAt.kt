/*
 * Same index-to-row adapter for item keys, except the key result can never be null.
 */
package com.evvetro.pos.ui.inventory

import com.evvetro.pos.data.local.model.InventoryProductRow

internal class ItemKeyAt(
    private val key: Function1<InventoryProductRow, Any>,
    private val items: List<InventoryProductRow>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
