/*
 * Holds one customer's sale count, net sales and gross profit; customerId may be null.
 */
package com.evvetro.pos.data.repository

data class CustomerContributionPerformance(
    val customerId: String?,
    val customerName: String,
    val saleCount: Int,
    val netSalesMinor: Long,
    val grossProfitMinor: Long,
)
