/*
 * Expenses for one labelled range with their total and count, plus today and month totals in minor
 * units.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.ExpenseEntity

data class ExpenseHistorySnapshot(
    val rangeLabel: String,
    val expenses: List<ExpenseEntity>,
    val totalMinor: Long,
    val transactionCount: Int,
    val todayTotalMinor: Long,
    val monthTotalMinor: Long,
)
