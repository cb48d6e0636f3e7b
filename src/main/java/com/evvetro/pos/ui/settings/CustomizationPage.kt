package com.evvetro.pos.ui.settings

/**
 * The label is the display text and can differ from the constant name, as with CREDIT.
 */
internal enum class CustomizationPage(val label: String) {
    SIDEBAR("Sidebar"),
    DASHBOARD("Dashboard"),
    ANALYTICS("Analytics"),
    EXPENSES("Expenses"),
    SALES("Sales"),
    INVENTORY("Inventory"),
    CUSTOMERS("Customers"),
    CREDIT("Accounts & Payments"),
    SUPPLIERS("Suppliers"),
    REPORTS("Reports"),
    AUDIT("Audit Logs")
}
