/*
 * Builds an index-based lazy-list item body that takes the ledger entry at that position and
 * passes it to LedgerCard.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

/**
 * The index must lie within items, or get throws.
 */
internal fun customerLedgerItem(
    items: List<CustomerLedgerEntryEntity>
): @Composable (LazyItemScope.(Int) -> Unit) = { index ->
    val entity = items.get(index)
    LedgerCard(
        entry = entity
    )
}
