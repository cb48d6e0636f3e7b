/*
 * Wraps a call to openCustomer as a no-argument function object, so a customer list row can hand
 * it on as a click handler. It holds the screen's shared selection, view, ledger, sales history,
 * customer list and error states, and passes them through unchanged to openCustomer.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.model.CustomerBalanceRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerRepository
import kotlinx.coroutines.CoroutineScope

/**
 * The row is fixed when the action is built, so each instance opens exactly one customer.
 */
internal class OpenCustomerAction(
    private val row: CustomerBalanceRow,
    private val scope: CoroutineScope,
    private val selectedCustomerId: MutableState<String?>,
    private val view: MutableState<CustomerView>,
    private val repository: CustomerRepository,
    private val session: AuthSession,
    private val ledger: MutableState<List<CustomerLedgerEntryEntity>>,
    private val salesHistory: MutableState<List<SaleEntity>>,
    private val customers: MutableState<List<CustomerBalanceRow>>,
    private val errorMessage: MutableState<String?>,
) : () -> Unit {

    /**
     * The customer id is read from the row on each call, and all other work is left to
     * openCustomer.
     */
    override fun invoke() {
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
            row.customer.id,
        )
    }

}
