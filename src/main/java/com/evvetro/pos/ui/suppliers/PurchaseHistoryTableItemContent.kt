package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.Money

/**
 * Draws one clickable table row per purchase, with a divider under it. The cells are date,
 * purchase number, invoice, supplier, payment and total.
 */
class PurchaseHistoryTableItemContent(
    private val items: List<PurchaseEntity>,
    private val onPreviewReceipt: (PurchaseEntity) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Skips the row when neither the scope nor the index changed
        var dirty = changed
        if (changed and 6 == 0) dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        if (changed and 0x30 == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            // The purchase is read only when the row is drawn, so a skipped row never touches
            // items.
            val purchase = items[index]
            composer.startReplaceGroup(1739983111)
            // The click handler is kept across recompositions until the callback or the purchase changes
            val invalid = composer.changed(onPreviewReceipt) or composer.changedInstance(purchase)
            var onClick = composer.rememberedValue()
            // Composer.Empty means nothing has been stored yet, as on the first composition, so a
            // handler is built even when nothing has changed.
            if (invalid || onClick === Composer.Empty) {
                onClick = PurchaseHistoryTableReceiptClick(onPreviewReceipt, purchase)
                composer.updateRememberedValue(onClick)
            }
            // The cast cannot fail, because only a PurchaseHistoryTableReceiptClick is ever stored
            // in this slot.
            val onClickAction = onClick as () -> Unit
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClickAction)
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TableCell(
                    BusinessFormatting.formatDate(purchase.receivedAt),
                    1.35f,
                    false,
                    null,
                    null,
                    composer,
                    390,
                    28
                )
                TableCell(
                    purchase.purchaseNumber,
                    1.4f,
                    false,
                    null,
                    null,
                    composer,
                    390,
                    28
                )
                // A purchase with no invoice number shows a dash rather than an empty cell.
                TableCell(
                    purchase.invoiceNumber ?: "—",
                    1.2f,
                    false,
                    null,
                    null,
                    composer,
                    390,
                    28
                )
                TableCell(
                    purchase.supplierName,
                    2.0f,
                    false,
                    null,
                    null,
                    composer,
                    390,
                    28
                )
                TableCell(
                    paymentLabelForWorkspace(purchase.paymentMethod),
                    1.2f,
                    false,
                    null,
                    null,
                    composer,
                    390,
                    28
                )
                // Only the total passes an alignment, CenterEnd, so amounts line up on their right
                // edge while the other cells pass null.
                TableCell(
                    Money.formatMinor(purchase.totalMinor),
                    1.2f,
                    false,
                    Alignment.CenterEnd,
                    null,
                    composer,
                    24966,
                    20
                )
            }
            // Every row gets a divider below it, including the last one.
            HorizontalDivider(null, 0.0f, 0L, composer, 0, 7)
            composer.endReplaceGroup()
        } else composer.skipToGroupEnd()
    }
}
