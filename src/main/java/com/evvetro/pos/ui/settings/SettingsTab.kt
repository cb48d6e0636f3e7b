/*
 * Defines the fixed set of settings sections, each pairing a display label, a one-line description
 * and a drawable resource id for its icon.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.R

/**
 * The label and description are hard-coded strings rather than string resources, and iconRes holds
 * an R.drawable id; nothing requires two entries to have different icons.
 */
enum class SettingsTab(
    val label: String,
    val description: String,
    val iconRes: Int,
) {
    /**
     * Declaration order fixes each constant's ordinal and its position in entries, so GENERAL is 0
     * and DEVICES is 12.
     */
    GENERAL(
        "General",
        "Currency, date and display defaults",
        R.drawable.ic_pos_settings,
    ),
    BUSINESS(
        "Business Profile",
        "Business identity used across receipts and cloud",
        R.drawable.ic_pos_dashboard,
    ),
    /**
     * OPERATING_PROFILE reuses the dashboard icon of BUSINESS, so the icon alone does not tell
     * these two apart.
     */
    OPERATING_PROFILE(
        "Operating Profile",
        "Workflow presets and business recommendations",
        R.drawable.ic_pos_dashboard,
    ),
    APPEARANCE(
        "Appearance",
        "Light, dark and device theme behavior",
        R.drawable.ic_pos_grid,
    ),
    SECURITY(
        "Security",
        "Login security and protected actions",
        R.drawable.ic_pos_audit,
    ),
    OPERATIONS(
        "Operations",
        "Stock and expiry operating defaults",
        R.drawable.ic_pos_inventory,
    ),
    FINANCE(
        "Finance",
        "Budgets and expense intelligence",
        R.drawable.ic_pos_payments,
    ),
    SALES(
        "Sales & Approvals",
        "Discounts, held sales and approvals",
        R.drawable.ic_pos_sales,
    ),
    PAGE_CUSTOMIZATION(
        "Page Customization",
        "Choose page layouts and visible actions",
        R.drawable.ic_pos_customers,
    ),
    RECEIPT(
        "Receipt & Printer",
        "Digital receipts and thermal printing",
        R.drawable.ic_pos_receipt,
    ),
    MODULES(
        "Modules",
        "Enable the workspaces this business uses",
        R.drawable.ic_pos_menu,
    ),
    SUBSCRIPTION(
        "Subscription & Devices",
        "Plan, branch and device administration",
        R.drawable.ic_pos_subscription,
    ),
    /**
     * The constant named DEVICES carries the backup and cloud text, while device administration is
     * described under SUBSCRIPTION.
     */
    DEVICES(
        "Backup & Cloud",
        "Backup, restore and cloud synchronization",
        R.drawable.ic_pos_cloud,
    ),
}
