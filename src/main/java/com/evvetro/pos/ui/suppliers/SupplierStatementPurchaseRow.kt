/*
 * Draws the purchase at a lazy-list index as a PurchaseHistoryCard and passes on the callback that
 * previews its receipt.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evvetro.pos.data.local.entity.PurchaseEntity

class SupplierStatementPurchaseRow(
    private val items: List<PurchaseEntity>,
    private val onPreviewReceipt: (PurchaseEntity) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        PurchaseHistoryCard(items[index], onPreviewReceipt)
    }
}
