/*
 * Sends edited contact fields for one customer to the repository and reacts to the outcome. On a
 * CustomerUpdated result it reloads the selected customer's data into the shared Compose state,
 * shows a toast and switches the screen to CustomerView.DETAIL. On an Error result the message
 * goes to setError, and any other result kind is ignored. The busy flag is cleared at the end, so
 * the caller sets it before calling.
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

internal suspend fun editCustomerDetails(
    repository: CustomerRepository,
    session: AuthSession,
    row: CustomerBalanceRow,
    name: String,
    phone: String,
    email: String,
    address: String,
    note: String,
    context: Context,
    setError: (String?) -> Unit,
    setBusy: (Boolean) -> Unit,
    selectedCustomerId: MutableState<String?>,
    customers: MutableState<List<CustomerBalanceRow>>,
    ledger: MutableState<List<CustomerLedgerEntryEntity>>,
    salesHistory: MutableState<List<SaleEntity>>,
    view: MutableState<CustomerView>,
) {
    // The five field strings are passed as given, with no checks here, and the ids come from the
    // session and the chosen row.
    when (val result = repository.editCustomer(session.businessId, row.customer.id, session.userId, name, phone, email, address, note)) {
        is CustomerActionResult.CustomerUpdated -> {
            // The reload comes before the view switch, so the detail view opens on refreshed data
            // rather than the old row.
            reloadSelected(repository, session, selectedCustomerId, customers, ledger, salesHistory)
            Toast.makeText(context, "Customer updated", Toast.LENGTH_SHORT).show()
            view.value = CustomerView.DETAIL
        }
        is CustomerActionResult.Error -> setError(result.message)
        else -> Unit
    }
    // Reached after success, error or an ignored result alike.
    setBusy(false)
}
