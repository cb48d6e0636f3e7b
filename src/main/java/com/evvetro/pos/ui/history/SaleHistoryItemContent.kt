package com.evvetro.pos.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evvetro.pos.data.local.model.SaleHistoryRow

// Item content for the lazy sales history list: one card per row, opening the sale on click.
private fun saleHistoryItemContent(
    items: List<SaleHistoryRow>,
    onOpenSale: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val onClick = remember(onOpenSale, item) { { onOpenSale(item.saleId) } }
    SaleHistoryCard(item, onClick)
}
