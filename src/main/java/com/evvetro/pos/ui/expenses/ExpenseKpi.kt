package com.evvetro.pos.ui.expenses

/**
 * One summary tile. Its value is display text, not a number.
 */
private data class ExpenseKpi(
    val key: String,
    val label: String,
    val value: String,
    val icon: Int,
)
