package com.evvetro.pos.ui.inventory

import com.evvetro.pos.data.local.model.InventoryProductRow

/**
 * Private, so only this file builds or reads queued lines.
 */
private data class QueuedTransferLine(
    val product: InventoryProductRow,
    val quantity: Double
)
