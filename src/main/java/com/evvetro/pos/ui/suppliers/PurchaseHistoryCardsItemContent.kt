/*
 * Draws one purchase card in a lazy list. The index picks a purchase from the held list, and the
 * card gets the preview callback. The item scope is not used, and an index outside the list
 * throws.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.evvetro.pos.data.local.entity.PurchaseEntity

class PurchaseHistoryCardsItemContent(
    private val items: List<PurchaseEntity>,
    private val onPreviewReceipt: (PurchaseEntity) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val purchase = items[index]
        PurchaseHistoryCard(purchase, onPreviewReceipt)
    }
}
