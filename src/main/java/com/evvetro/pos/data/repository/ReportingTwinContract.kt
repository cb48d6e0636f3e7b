/*
 * Fixed reporting constants shared by callers, plus one stateless tender check that separates
 * credit tenders from collected money.
 */
package com.evvetro.pos.data.repository

object ReportingTwinContract {
    const val DEFAULT_PAGE_SIZE = 25
    /**
     * DEFAULT_PAGE_SIZE, 25, is the first entry here.
     */
    val pageSizeOptions: List<Int> = listOf(25, 50, 100)
    val datePresetLabels: List<String> = listOf("Today", "Week", "Month", "Year", "Custom")
    const val WEEK_STARTS_ON = "MONDAY"
    const val CURRENT_BALANCE_BASIS = "CURRENT_LEDGER_BALANCE"
    const val DASHBOARD_REVERSAL_BASIS = "NET_MERCHANDISE_AFTER_DISCOUNT_TAX_EXCLUDED"
    const val PAYMENT_MIX_BASIS = "ACTUAL_CUSTOMER_COLLECTIONS_NET_OF_REVERSALS"

    val salesStatusLabels: List<String> = listOf("Completed", "Returned", "Cancelled")
    /**
     * The same nine keys, in the same order, as ReportsPagePreferences.defaultTabs.
     */
    val reportTabKeys: List<String> = listOf(
        "transactions",
        "items",
        "inventory",
        "credit",
        "suppliers",
        "returns",
        "payments",
        "expenses",
        "profit"
    )
    /**
     * After uppercasing, "Credit" is the only label here that isCollectionTender treats as no
     * collection.
     */
    val paymentFilterLabels: List<String> = listOf(
        "Cash",
        "MoMo",
        "Card",
        "Bank Transfer",
        "Credit",
        "Split"
    )

    // Credit-type tenders bring in no money; every other tender, including a missing one, counts as a collection.
    fun isCollectionTender(raw: String?): Boolean {
        // Trimming and uppercasing make " store credit" match, while a null tender falls to else
        // and counts as a collection.
        return when (raw?.trim()?.uppercase()) {
            "CREDIT", "STORE_CREDIT", "STORE CREDIT" -> false
            else -> true
        }
    }
}
