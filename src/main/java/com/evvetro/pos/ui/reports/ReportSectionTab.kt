/*
 * Names the report sections, each with a readable label; declaration order fixes ordinals and
 * entry order.
 */
package com.evvetro.pos.ui.reports

enum class ReportSectionTab(val label: String) {
    TRANSACTIONS("Transactions"), ITEM_PERFORMANCE("Item Performance"), INVENTORY("Inventory"), CREDIT("Credit"),
    SUPPLIERS("Suppliers"), RETURNS("Returns"), PAYMENT_SUMMARY("Payment Summary"), EXPENSES("Expenses"),
    PROFIT_BREAKDOWN("Profit Breakdown")
}
