package com.evvetro.pos.ui.analytics

import com.evvetro.pos.R

/**
 * key is a lowercase identifier kept apart from the display label; OVERVIEW and HEALTH share one
 * icon.
 */
private enum class AnalyticsSection(
    val key: String,
    val label: String,
    val iconRes: Int,
) {
    OVERVIEW("overview", "Overview", R.drawable.ic_pos_analytics),
    SALES("sales", "Sales", R.drawable.ic_pos_sales),
    INVENTORY("inventory", "Inventory", R.drawable.ic_pos_inventory),
    EXPENSES("expenses", "Expenses", R.drawable.ic_pos_expenses),
    CUSTOMERS("customers", "Customers", R.drawable.ic_pos_customers),
    SUPPLIERS("suppliers", "Suppliers", R.drawable.ic_pos_suppliers),
    HEALTH("health", "Health", R.drawable.ic_pos_analytics),
}
