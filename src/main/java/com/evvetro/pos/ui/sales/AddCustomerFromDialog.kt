/*
 * Adds a customer from the checkout quick-add dialog. On success, it reloads the active customer
 * list, selects the new customer and closes the dialog. An error message goes to the caller's
 * setError callback.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import android.widget.Toast
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerActionResult
import com.evvetro.pos.data.repository.CustomerRepository

internal suspend fun addCustomerFromDialog(
    customerRepository: CustomerRepository,
    session: AuthSession,
    name: String,
    phone: String,
    state: SalesUiState,
    context: Context,
    setError: (String?) -> Unit,
    setBusy: (Boolean) -> Unit
) {
    // The phone, name and two empty strings are passed by position, with a fixed checkout note. A
    // result other than CustomerCreated or Error changes no state.
    when (
        val result = customerRepository.addCustomer(
            session.businessId,
            name,
            phone,
            "",
            "",
            "Added during checkout",
            session.userId
        )
    ) {
        is CustomerActionResult.CustomerCreated -> {
            // The list is refetched instead of appending result.customer, so the screen shows what
            // the repository now holds.
            state.customers = customerRepository.loadActiveCustomers(session.businessId)
            state.selectedCustomerId = result.customer.id
            state.showQuickAddCustomer = false
            Toast.makeText(context, "Customer added and selected", Toast.LENGTH_SHORT).show()
        }
        is CustomerActionResult.Error -> setError(result.message)
        else -> Unit
    }
    // This runs for every returned result, so the caller's busy flag clears whether or not a
    // customer was created.
    setBusy(false)
}
