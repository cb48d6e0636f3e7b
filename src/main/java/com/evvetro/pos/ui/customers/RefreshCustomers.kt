/*
 * Reloads the customer list into shared state and reports the outcome with a toast. Any exception
 * from the reload is caught and shown as a failure toast instead of propagating.
 */
package com.evvetro.pos.ui.customers

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.model.CustomerBalanceRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerRepository

internal suspend fun refreshCustomers(
    context: Context,
    repository: CustomerRepository,
    session: AuthSession,
    customers: MutableState<List<CustomerBalanceRow>>,
    isRefreshing: MutableState<Boolean>,
) {
    try {
        reloadCustomers(repository, session, customers)
        Toast.makeText(context, "Customers refreshed", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "Refresh failed", Toast.LENGTH_SHORT).show()
    } finally {
        // In finally so the refreshing flag resets after both success and a caught failure.
        isRefreshing.value = false
    }
}
