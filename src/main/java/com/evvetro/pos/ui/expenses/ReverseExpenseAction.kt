/*
 * Sends an expense reversal to the repository and writes the outcome into Compose state owned by
 * the caller. A reversed result clears the dialog's target expense, passes the shared list state
 * to reloadExpenses and shows a toast. An error result hands its message to setError. The busy
 * flag is reset after either branch.
 */
package com.evvetro.pos.ui.expenses

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ExpenseActionResult
import com.evvetro.pos.data.repository.ExpenseHistoryPreset
import com.evvetro.pos.data.repository.ExpenseHistorySnapshot
import com.evvetro.pos.data.repository.ExpenseRepository
import com.evvetro.pos.data.repository.FinancePreferences
import com.evvetro.pos.data.repository.ReportRange

import kotlinx.coroutines.CoroutineScope

// Reverses the expense; on success closes the dialog and reloads the list without the loading indicator.
internal suspend fun performReverseExpense(
    repository: ExpenseRepository,
    session: AuthSession,
    expense: ExpenseEntity,
    reason: String,
    approverUsername: String,
    credential: String,
    context: Context,
    setError: (String) -> Unit,
    setBusy: (Boolean) -> Unit,
    reverseExpenseState: MutableState<ExpenseEntity?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    categories: MutableState<List<ExpenseCategoryEntity>>,
    preset: MutableState<ExpenseHistoryPreset>,
    customRange: MutableState<ReportRange?>,
    snapshot: MutableState<ExpenseHistorySnapshot?>,
    financePreferences: MutableState<FinancePreferences>,
    categoryMonthSpend: MutableState<Map<String, Long>>
) {
    // The reason is trimmed before it reaches the repository, while the approver username and
    // credential go through unchanged.
    val result = repository.reverseExpense(
        session.businessId,
        session.userId,
        expense.id,
        reason.trim(),
        approverUsername,
        credential
    )
    // Any result type other than these two skips both branches and only resets the busy flag.
    if (result is ExpenseActionResult.ExpenseReversed) {
        reverseExpenseState.value = null
        reloadExpenses(
            scope,
            repository,
            session,
            context,
            loading,
            errorMessage,
            categories,
            preset,
            customRange,
            snapshot,
            financePreferences,
            categoryMonthSpend,
            false
        )
        Toast.makeText(context, "Expense reversed", Toast.LENGTH_SHORT).show()
    } else if (result is ExpenseActionResult.Error) {
        // reverseExpenseState is left set here, so the dialog's expense stays selected after a
        // failure.
        setError(result.message)
    }
    // This runs for every returned result, but an exception thrown by reverseExpense skips it.
    setBusy(false)
}
