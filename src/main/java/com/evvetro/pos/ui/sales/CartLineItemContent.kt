/*
 * Supplies each lazy cart list item: it picks the cart line at the given index and draws a
 * CartLineCard using the cart column setting from the page preferences. Minus and plus pass the
 * quantity changed by one to onSetQuantity, and remove deletes the line's key from
 * state.quantities.
 */
package com.evvetro.pos.ui.sales

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.util.UnitPricing

// Renders one cart line of the lazy cart list.
internal class CartLineItemContent(
    private val items: List<CartUiLine>,
    private val state: SalesUiState,
    private val onSetQuantity: (InventoryProductRow, UnitPricing.SaleOption, Double) -> Unit
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: androidx.compose.foundation.lazy.LazyItemScope,
        i: Int
    ) {
        val line = items[i]
        val cartColumns = state.pagePreferences.cartColumns
        // A quantity of 3.0 sends 2.0, and no lower bound is applied here.
        val onDecrease = remember(onSetQuantity, line) { { onSetQuantity(line.row, line.option, line.quantity - 1.0) } }
        val onIncrease = remember(onSetQuantity, line) { { onSetQuantity(line.row, line.option, line.quantity + 1.0) } }
        // The trailing Unit makes the lambda return Unit instead of the removed value.
        val onRemove = remember(state, line) { { state.quantities.remove(line.key); Unit } }
        CartLineCard(
            line = line,
            cartColumns = cartColumns,
            onDecrease = onDecrease,
            onIncrease = onIncrease,
            onRemove = onRemove
        )
    }
}
