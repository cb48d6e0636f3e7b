/*
 * Fixed set of quick filters for the inventory list, each with its shown label.
 */
package com.evvetro.pos.ui.inventory

internal enum class InventoryQuickFilter(val label: String) {
    ALL("All"),
    LOW_STOCK("Low stock"),
    OUT_OF_STOCK("Out of stock"),
    EXPIRED("Expired"),
    EXPIRING_SOON("Expiring soon"),
    IN_STOCK("In stock"),
    NO_EXPIRY("No expiry"),
}
