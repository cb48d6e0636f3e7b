package com.evvetro.pos.ui.expenses

import kotlin.comparisons.compareValues

// Orders budget entries by the share of the budget spent this month, highest first.
private class ExpenseBudgetSortComparator<T>(
    private val categoryMonthSpend: Map<String, Number>,
) : Comparator<Map.Entry<String, Number>> {
    override fun compare(a: Map.Entry<String, Number>, b: Map.Entry<String, Number>): Int {
        // A category missing from the monthly spend map counts as 0 spent; names match ignoring
        // case. Amounts are truncated to whole units by toLong.
        val aSpend = categoryMonthSpend.entries.firstOrNull { it.key.equals(a.key, ignoreCase = true) }?.value?.toLong() ?: 0L
        val bSpend = categoryMonthSpend.entries.firstOrNull { it.key.equals(b.key, ignoreCase = true) }?.value?.toLong() ?: 0L
        // A zero or negative budget gives usage 0 rather than dividing by zero. Example: 150 spent
        // of 200 is 0.75.
        val aUsage = if (a.value.toLong() > 0L) aSpend.toDouble() / a.value.toLong().toDouble() else 0.0
        val bUsage = if (b.value.toLong() > 0L) bSpend.toDouble() / b.value.toLong().toDouble() else 0.0
        // b is compared before a, so higher usage sorts first.
        return compareValues(bUsage, aUsage)
    }
}
