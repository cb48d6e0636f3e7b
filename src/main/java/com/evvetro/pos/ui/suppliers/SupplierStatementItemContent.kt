/*
 * Draws one supplier statement ledger row per lazy list index by looking up the entry in the
 * captured list and rendering it inside the item scope.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

internal class SupplierStatementItemContent(
    private val items: List<SupplierLedgerEntryEntity>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws, so the item count must match this list.
        val e = items[index]
        with(scope) {
            SupplierStatementLedgerRow(e)
        }
    }
}
