/*
 * Fixed report settings: the ordered tab keys, a default page size of 25, and page-size choices
 * reused from the shared pagination contract.
 */
package com.evvetro.pos.util

import com.evvetro.pos.data.contract.FilterPaginationTwinContract

object ReportsTwinContract {
    val TAB_KEYS = listOf(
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
    const val PAGE_SIZE = 25
    /** Page-size choices shared with FilterPaginationTwinContract. */
    val PAGE_SIZE_OPTIONS: List<Int> = FilterPaginationTwinContract.PAGE_SIZE_OPTIONS
}
