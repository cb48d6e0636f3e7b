package com.evvetro.pos.ui.customers

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.model.CustomerBalanceRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerRepository

/**
 * Reloads the customer list and reports the result with a short toast.
 */
private suspend fun refreshCustomers(
    context: Context,
    repository: CustomerRepository,
    session: AuthSession?,
    customers: MutableState<List<CustomerBalanceRow>>,
    isRefreshing: MutableState<Boolean>,
) {
    try {
        reloadCustomers(repository, session, customers)
        Toast.makeText(context, "Customers refreshed", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // The exception's details are dropped; the user sees a generic message.
        Toast.makeText(context, "Refresh failed", Toast.LENGTH_SHORT).show()
    } finally {
        // Runs on success and on failure, so the refresh indicator always ends cleared.
        isRefreshing.value = false
    }
}
