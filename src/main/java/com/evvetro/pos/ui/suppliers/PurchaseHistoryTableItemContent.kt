/*
 * Draws one row of the purchase history table for a lazy list, with a divider after it. The index
 * selects a purchase, and six cells show its received date, purchase number, invoice number,
 * supplier name, payment label and total. Tapping anywhere on the full-width row calls the preview
 * callback with that purchase, through a remembered click object.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.Money

class PurchaseHistoryTableItemContent(
    private val items: List<PurchaseEntity>,
    private val onPreviewReceipt: (PurchaseEntity) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val purchase = items[index]
        // The click handler is kept across recompositions until the callback or the purchase changes
        val onClickAction = remember(onPreviewReceipt, purchase) {
            PurchaseHistoryTableReceiptClick(onPreviewReceipt, purchase)
        }
        // clickable is applied before padding, so the 12 dp padding is part of the tap area and
        // its ripple.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClickAction)
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each cell passes false and null as its last two arguments. Only the total cell sets
            // an alignment.
            TableCell(
                BusinessFormatting.formatDate(purchase.receivedAt),
                1.35f,
                false,
                null,
                null,
            )
            TableCell(
                purchase.purchaseNumber,
                1.4f,
                false,
                null,
                null,
            )
            // A purchase with no invoice number shows an em dash instead of an empty cell.
            TableCell(
                purchase.invoiceNumber ?: "—",
                1.2f,
                false,
                null,
                null,
            )
            TableCell(
                purchase.supplierName,
                2.0f,
                false,
                null,
                null,
            )
            // The raw payment method goes through paymentLabelForWorkspace, so the cell shows that
            // function's label.
            TableCell(
                paymentLabelForWorkspace(purchase.paymentMethod),
                1.2f,
                false,
                null,
                null,
            )
            // totalMinor is formatted with Money.formatMinor and aligned to CenterEnd, so amounts
            // line up at the end of the column.
            TableCell(
                Money.formatMinor(purchase.totalMinor),
                1.2f,
                false,
                Alignment.CenterEnd,
                null,
            )
        }
        // The divider sits after the Row, not inside it, so it is not part of the clickable area.
        HorizontalDivider()
    }
}
