package com.evvetro.pos.ui.expenses

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.local.entity.ExpenseEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ExpenseActionResult
import com.evvetro.pos.data.repository.ExpenseRepository

private suspend fun saveExpenseForm(
    expense: ExpenseEntity?,
    repository: ExpenseRepository,
    session: AuthSession,
    onSaved: (String) -> Unit,
    selectedCategoryId: MutableState<String>,
    amount: MutableState<String>,
    paymentMethod: MutableState<String>,
    description: MutableState<String>,
    reference: MutableState<String>,
    note: MutableState<String>,
    dateText: MutableState<String>,
    approverUsername: MutableState<String>,
    approverCredential: MutableState<String>,
    correctionReason: MutableState<String>,
    errorMessage: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    // A null expense means a new entry. Only an edit sends the correction reason.
    val result = if (expense == null) {
        repository.addExpense(session.businessId, session.userId, selectedCategoryId.value, amount.value, paymentMethod.value, description.value, reference.value, note.value, dateText.value, approverUsername.value, approverCredential.value)
    } else {
        repository.editExpense(session.businessId, session.userId, expense.id, selectedCategoryId.value, amount.value, paymentMethod.value, description.value, reference.value, note.value, dateText.value, correctionReason.value, approverUsername.value, approverCredential.value)
    }
    // Results other than saved or error end with no message and no callback.
    when (result) {
        is ExpenseActionResult.ExpenseSaved -> onSaved(if (result.isEdit) "Expense updated" else "Expense saved")
        is ExpenseActionResult.Error -> errorMessage.value = result.message
        else -> Unit
    }
    // Reset after every returned result, and after onSaved has already run on success.
    saving.value = false
}
