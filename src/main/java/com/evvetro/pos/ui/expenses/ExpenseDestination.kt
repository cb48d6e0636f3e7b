/*
 * Expense destinations are the list, or a form whose expense defaults to null.
 */
package com.evvetro.pos.ui.expenses

import com.evvetro.pos.data.local.entity.ExpenseEntity

internal sealed interface ExpenseDestination {
    data object List : ExpenseDestination
    data class Form(val expense: ExpenseEntity? = null) : ExpenseDestination
}
