/*
 * Lists the register's sort orders, each with the label shown when choosing it.
 */
package com.evvetro.pos.util

enum class InventoryRegisterSort(val label: String) {
    NEWEST("Newest Added"),
    OLDEST("Oldest Added"),
    NAME_ASC("A-Z"),
    NAME_DESC("Z-A"),
    QUANTITY_ASC("Quantity (Low-High)"),
    QUANTITY_DESC("Quantity (High-Low)"),
    EXPIRY_ASC("Expiry (Soonest First)"),
    EXPIRY_DESC("Expiry (Latest First)"),
}
