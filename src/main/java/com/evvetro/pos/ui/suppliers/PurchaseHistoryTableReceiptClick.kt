/*
 * Click handler that passes its captured purchase to the preview callback each time it is invoked.
 */
package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.entity.PurchaseEntity

internal class PurchaseHistoryTableReceiptClick(
    private val onPreviewReceipt: (PurchaseEntity) -> Unit,
    private val purchase: PurchaseEntity
) : () -> Unit {
    override fun invoke() {
        onPreviewReceipt(purchase)
    }
}
