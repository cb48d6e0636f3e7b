/*
 * Sets a customer's active flag to a requested value and refreshes the shared selection, customer
 * list, ledger and sales history when the repository reports CustomerUpdated. The toast text
 * follows desired, not the customer's previous state. Errors go to setError, any other result is
 * ignored, and busy is cleared at the end.
 */
package com.evvetro.pos.ui.customers

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.model.CustomerBalanceRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerActionResult
import com.evvetro.pos.data.repository.CustomerRepository

internal suspend fun toggleCustomerActive(
    repository: CustomerRepository,
    session: AuthSession,
    selectedCustomer: CustomerBalanceRow,
    desired: Boolean,
    context: Context,
    setError: (String?) -> Unit,
    setBusy: (Boolean) -> Unit,
    selectedCustomerId: MutableState<String?>,
    customers: MutableState<List<CustomerBalanceRow>>,
    ledger: MutableState<List<CustomerLedgerEntryEntity>>,
    salesHistory: MutableState<List<SaleEntity>>,
) {
    // desired is the target state rather than a flip, so a repeated call with the same value asks
    // for the same state again.
    when (val result = repository.setCustomerActive(session.businessId, selectedCustomer.customer.id, session.userId, desired)) {
        is CustomerActionResult.CustomerUpdated -> {
            reloadSelected(repository, session, selectedCustomerId, customers, ledger, salesHistory)
            // With desired true the toast says activated, otherwise made inactive.
            Toast.makeText(context, if (desired) "Customer activated" else "Customer made inactive", Toast.LENGTH_SHORT).show()
        }
        is CustomerActionResult.Error -> setError(result.message)
        else -> Unit
    }
    // Cleared once the result has been handled, whichever branch ran.
    setBusy(false)
}
