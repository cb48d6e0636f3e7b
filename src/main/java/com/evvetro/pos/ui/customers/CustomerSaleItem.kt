/*
 * Supplies a lazy-list item body that fetches the sale at the given index and hands it to
 * CustomerSaleCard.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evvetro.pos.data.local.entity.SaleEntity

/**
 * An index outside items makes get throw.
 */
internal fun customerSaleItem(
    items: List<SaleEntity>
): @Composable (LazyItemScope.(Int) -> Unit) = { index ->
    val entity = items.get(index)
    CustomerSaleCard(
        sale = entity
    )
}
