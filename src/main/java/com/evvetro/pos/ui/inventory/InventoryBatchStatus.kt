/*
 * Fixed batch statuses, each carrying the label text shown for it.
 */
package com.evvetro.pos.ui.inventory

internal enum class InventoryBatchStatus(val label: String) {
    ACTIVE("Active"),
    LOW("Low"),
    EXPIRING_SOON("Expiring Soon"),
    EXPIRED("Expired"),
    DEPLETED("Depleted")
}
