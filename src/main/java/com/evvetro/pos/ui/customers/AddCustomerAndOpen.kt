/*
 * Adds a customer through the repository and, once it is created, refreshes the shared customer
 * list, shows a short toast and opens the new customer's record. A failed add reports the
 * repository's message through setError. The caller passes in every piece of screen state that
 * openCustomer needs, and this function clears the busy flag when the add finishes.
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
import kotlinx.coroutines.CoroutineScope

internal suspend fun addCustomerAndOpen(
    repository: CustomerRepository,
    session: AuthSession,
    name: String,
    phone: String,
    email: String,
    address: String,
    note: String,
    context: Context,
    setError: (String?) -> Unit,
    setBusy: (Boolean) -> Unit,
    customers: MutableState<List<CustomerBalanceRow>>,
    scope: CoroutineScope,
    selectedCustomerId: MutableState<String?>,
    view: MutableState<CustomerView>,
    ledger: MutableState<List<CustomerLedgerEntryEntity>>,
    salesHistory: MutableState<List<SaleEntity>>,
    errorMessage: MutableState<String?>,
) {
    // The business and user ids come from the session, so the new customer is recorded under the
    // signed-in business and user.
    when (val result =
        repository.addCustomer(
            session.businessId,
            name,
            phone,
            email,
            address,
            note,
            session.userId,
        )
    ) {
        is CustomerActionResult.CustomerCreated -> {
            // The list is reloaded before the toast and before openCustomer, so the new customer's
            // row is already in the customers state when the record opens.
            reloadCustomers(repository, session, customers)
            Toast.makeText(context, "Customer added", Toast.LENGTH_SHORT).show()
            // The new record is opened by the id the repository returned, not by matching the
            // entered name or phone.
            openCustomer(
                scope,
                selectedCustomerId,
                view,
                repository,
                session,
                ledger,
                salesHistory,
                customers,
                errorMessage,
                result.customer.id,
            )
        }

        is CustomerActionResult.Error -> setError(result.message)
        else -> {}
    }
    // This line follows every branch, so the busy flag is cleared after success, error and ignored
    // results alike.
    setBusy(false)
}
