/*
 * Submits the credit limit text from state for the selected customer and applies the result. On
 * success the field is rewritten, refreshNonce is bumped and a toast is shown; on Error the
 * message is stored in creditLimitError.
 */
package com.evvetro.pos.ui.credit

import android.content.Context
import android.widget.Toast

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CreditAccountSnapshot
import com.evvetro.pos.data.repository.CustomerActionResult
import com.evvetro.pos.data.repository.CustomerRepository
import com.evvetro.pos.util.Money

internal suspend fun updateCreditLimit(
    repository: CustomerRepository,
    session: AuthSession,
    selected: CreditAccountSnapshot,
    state: CreditUiState,
    context: Context,
) {
    when (val result = repository.setCreditLimit(
        businessId = session.businessId,
        customerId = selected.customer.customer.id,
        userId = session.userId,
        creditLimitText = state.creditLimitText,
    )) {
        is CustomerActionResult.CreditLimitUpdated -> {
            // The field is replaced with the repository's returned limit, formatted from minor
            // units, not kept as the raw input.
            state.creditLimitText = Money.formatMinorPlain(result.creditLimitMinor)
            state.refreshNonce += 1
            // A returned limit of zero shows "Credit limit removed"; a returned limit of 5000
            // minor units shows "Credit limit updated".
            Toast.makeText(
                context,
                if (result.creditLimitMinor > 0L) "Credit limit updated" else "Credit limit removed",
                Toast.LENGTH_SHORT,
            ).show()
        }
        is CustomerActionResult.Error -> state.creditLimitError = result.message
        else -> Unit
    }
    // Cleared after every returned result, including the ignored else branch.
    state.creditLimitBusy = false
}
