package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

import com.evvetro.pos.data.local.entity.PurchaseEntity

/**
 * Draws one PurchaseHistoryCard per index; items must still hold every index the list asks for.
 */
class PurchaseHistoryCardsItemContent(
    private val items: List<PurchaseEntity>,
    private val onPreviewReceipt: (PurchaseEntity) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Skips the item when neither the scope nor the index changed
        var dirty = changed
        if (changed and 6 == 0) dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        if (changed and 0x30 == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            // The purchase is read only when the item is drawn, so a skipped item never touches
            // items.
            val purchase = items[index]
            composer.startReplaceGroup(952543003)
            PurchaseHistoryCard(purchase, onPreviewReceipt, composer, PurchaseEntity.`$stable`)
            composer.endReplaceGroup()
        } else composer.skipToGroupEnd()
    }
}
