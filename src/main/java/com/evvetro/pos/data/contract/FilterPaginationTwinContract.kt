/*
 * Supplies the page-size choices and filter label lists. A page size that is not one of the
 * offered options falls back to 25.
 */
package com.evvetro.pos.data.contract

object FilterPaginationTwinContract {
    const val DEFAULT_PAGE_SIZE: Int = 25
    val PAGE_SIZE_OPTIONS: List<Int> = listOf(25, 50, 100)

    val DATE_PRESET_LABELS: List<String> = listOf("Today", "", "Month", "Year", "Custom")
    val SALES_STATUS_LABELS: List<String> = listOf("All statuses", "Completed", "Returned", "Cancelled")
    val PAYMENT_METHOD_LABELS: List<String> =
        listOf("All payment methods", "Cash", "", "Card", "Bank Transfer", "Credit", "Split")

    /**
     * Membership must be exact, so 30 is rejected and becomes 25 even though it lies between two
     * options.
     */
    fun normalizePageSize(raw: Int): Int =
        raw.takeIf { it in PAGE_SIZE_OPTIONS } ?: DEFAULT_PAGE_SIZE
}
