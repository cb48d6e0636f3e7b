package com.evvetro.pos.ui.settings

/**
 * The amount is kept as raw text and is not parsed here.
 */
private data class BudgetDraft(val category: String, val amount: String)
