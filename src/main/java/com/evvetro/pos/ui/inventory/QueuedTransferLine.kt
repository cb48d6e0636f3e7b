package com.evvetro.pos.ui.inventory

import com.evvetro.pos.data.local.model.InventoryProductRow

/**
 * Internal, so the stock transfer helpers of this package build and read queued lines.
 */
internal data class QueuedTransferLine(
    val product: InventoryProductRow,
    val quantity: Double
)
