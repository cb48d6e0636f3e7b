/*
 * Top-level supplier workspace tabs, each carrying the text label shown for it.
 */
package com.evvetro.pos.ui.suppliers

internal enum class SupplierWorkspaceTab(val label: String) {
    SUPPLIERS("Suppliers"),
    RECEIVE("Receive Stock"),
    HISTORY("Purchase History"),
    STATEMENT("Supplier Statement"),
    REPORT("Purchase Report"),
}
