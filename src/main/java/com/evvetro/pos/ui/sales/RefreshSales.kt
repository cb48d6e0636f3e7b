/*
 * Reloads the sales screen state through loadSalesState and confirms the reload to the user.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import android.widget.Toast
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerRepository
import com.evvetro.pos.data.repository.SalesRepository

internal suspend fun refreshSales(
    state: SalesUiState,
    session: AuthSession,
    repository: SalesRepository,
    customerRepository: CustomerRepository,
    context: Context
) {
    // The toast appears only when loadSalesState returns true, so a false result stays silent
    // here.
    if (loadSalesState(state, session, repository, customerRepository)) {
        Toast.makeText(context, "Sales refreshed", Toast.LENGTH_SHORT).show()
    }
}
