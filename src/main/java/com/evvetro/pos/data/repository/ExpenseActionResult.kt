/*
 * Outcome of an expense operation: a saved expense flagged as new or edited, a reversal pairing
 * the original with its reversing entry, a created category, or an error message. Because the
 * interface is sealed, a when over it can be exhaustive.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity

sealed interface ExpenseActionResult {
    data class ExpenseSaved(val expense: ExpenseEntity, val isEdit: Boolean) : ExpenseActionResult
    data class ExpenseReversed(val original: ExpenseEntity, val reversal: ExpenseEntity) : ExpenseActionResult
    data class CategoryCreated(val category: ExpenseCategoryEntity) : ExpenseActionResult
    data class Error(val message: String) : ExpenseActionResult
}
