/*
 * Holds finance budget settings: warning and danger percentages, monthly and per-category budgets
 * as Long minor amounts, and categories defaulting to ExpenseTwinContract's list.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.constant.ExpenseTwinContract

data class FinancePreferences(
    val warningPercent: Double = 60.0,
    val dangerPercent: Double = 85.0,
    val defaultMonthlyBudgetMinor: Long = 0L,
    val categoryBudgetsMinor: Map<String, Long> = emptyMap(),
    val defaultCategories: List<String> = DEFAULT_CATEGORIES
) {
    companion object {
        val DEFAULT_CATEGORIES = ExpenseTwinContract.DEFAULT_CATEGORIES
    }
}
