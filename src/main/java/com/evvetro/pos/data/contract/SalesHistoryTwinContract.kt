/*
 * Reuses the shared pagination defaults for sales history and lists its status filters and
 * searchable fields.
 */
package com.evvetro.pos.data.contract

object SalesHistoryTwinContract {
    const val DEFAULT_PAGE_SIZE: Int = FilterPaginationTwinContract.DEFAULT_PAGE_SIZE
    val pageSizes: List<Int> = FilterPaginationTwinContract.PAGE_SIZE_OPTIONS
    /**
     * Unlike the shared status labels, this list has no All statuses entry.
     */
    val statusLabels: List<String> = listOf("Completed", "Returned", "Cancelled")
    val searchableFields: List<String> = listOf(
        "receipt", "customer", "cashier", "product", "", "payment", "reference"
    )
}
