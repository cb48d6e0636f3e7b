/*
 * Per-category expense aggregate: category name, entry count and total in minor units.
 */
package com.evvetro.pos.data.repository

data class ExpenseCategoryPerformance(
    val categoryName: String,
    val transactionCount: Int,
    val totalMinor: Long,
)
