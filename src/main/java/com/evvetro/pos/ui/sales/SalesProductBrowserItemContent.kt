/*
 * Renders one product tile in a lazy grid by index, asking the supplied lambdas for cart count,
 * option count and sellable quantity, then passing them and an add callback to SalesProductTile.
 */
package com.evvetro.pos.ui.sales

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evvetro.pos.data.local.model.InventoryProductRow

internal class SalesProductBrowserItemContent(
    private val items: List<InventoryProductRow>,
    private val cartLineCount: (String) -> Int,
    private val optionCount: (InventoryProductRow) -> Int,
    private val sellableQuantity: (InventoryProductRow) -> Double,
    private val onAdd: (InventoryProductRow) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Index must be within items, or this throws.
        val row = items[index]
        val count = cartLineCount(row.product.id)
        val configs = optionCount(row)
        val sellable = sellableQuantity(row)
        // Keyed on onAdd and row, so recompositions reuse one callback until either changes.
        val add = remember(onAdd, row) { { onAdd(row) } }
        SalesProductTile(row, count, configs, sellable, add)
    }
}
