/*
 * Records a payment against the selected customer, then refreshes the shared customer, ledger and
 * sales state on success. The caller's onSuccess hook runs only after that reload, followed by a
 * confirmation toast. Error messages go to setError, other result kinds are ignored, and busy is
 * cleared at the end whatever the result.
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

internal suspend fun recordCustomerPayment(
    repository: CustomerRepository,
    session: AuthSession,
    selectedCustomer: CustomerBalanceRow,
    amount: String,
    method: String,
    note: String,
    onSuccess: () -> Unit,
    context: Context,
    setError: (String?) -> Unit,
    setBusy: (Boolean) -> Unit,
    selectedCustomerId: MutableState<String?>,
    customers: MutableState<List<CustomerBalanceRow>>,
    ledger: MutableState<List<CustomerLedgerEntryEntity>>,
    salesHistory: MutableState<List<SaleEntity>>,
) {
    // The amount is the raw entered text and is not parsed here, so anything it needs to mean as
    // money is left to recordPayment.
    when (val result = repository.recordPayment(session.businessId, selectedCustomer.customer.id, session.userId, amount, method, note)) {
        is CustomerActionResult.PaymentRecorded -> {
            // Run before onSuccess, so anything the callback reads from these states already shows
            // the new payment.
            reloadSelected(repository, session, selectedCustomerId, customers, ledger, salesHistory)
            onSuccess()
            Toast.makeText(context, "Payment recorded", Toast.LENGTH_SHORT).show()
        }
        is CustomerActionResult.Error -> setError(result.message)
        else -> Unit
    }
    // Cleared for every result kind, matching the busy flag the caller set.
    setBusy(false)
}
