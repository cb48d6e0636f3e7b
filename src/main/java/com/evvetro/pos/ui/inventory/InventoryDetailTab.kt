/*
 * Tabs of the inventory detail view, each carrying its display label.
 */
package com.evvetro.pos.ui.inventory

internal enum class InventoryDetailTab(val label: String) {
    DETAILS("Details"),
    MOVEMENTS("Movements"),
    BATCHES("Batches")
}
