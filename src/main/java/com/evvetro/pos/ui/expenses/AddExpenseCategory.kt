package com.evvetro.pos.ui.expenses

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ExpenseActionResult
import com.evvetro.pos.data.repository.ExpenseRepository

private suspend fun addExpenseCategory(
    repository: ExpenseRepository,
    session: AuthSession,
    onCategoriesChanged: (List<ExpenseCategoryEntity>) -> Unit,
    newCategory: MutableState<String>,
    selectedCategoryId: MutableState<String>,
    errorMessage: MutableState<String>,
    categoryBusy: MutableState<Boolean>,
) {
    val result = repository.addCategory(session.businessId, newCategory.value, session.userId)
    // The list is reloaded from the repository instead of appending the new category locally.
    if (result is ExpenseActionResult.CategoryCreated) {
        val categories = repository.loadCategories(session.businessId)
        onCategoriesChanged(categories)
        // Selection is set after the refresh so the new id is in the list.
        selectedCategoryId.value = result.category.id
        // The typed name is kept on error so it can be corrected and retried.
        newCategory.value = ""
    } else if (result is ExpenseActionResult.Error) {
        errorMessage.value = result.message
    }
    categoryBusy.value = false
}
