/*
 * A zero-argument callback that selects the customer of the captured account and then scrolls the
 * shared list. It passes that customer's id, with the shared state, visible tabs, repository,
 * session and scope, to selectCustomer.
 */
package com.evvetro.pos.ui.credit

import androidx.compose.foundation.lazy.LazyListState

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CreditAccountSnapshot
import com.evvetro.pos.data.repository.CustomerRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CreditSelectCustomerAction(
    private val listState: LazyListState,
    private val state: CreditUiState,
    private val visibleTabs: List<CreditTab>,
    private val repository: CustomerRepository,
    private val session: AuthSession,
    private val scope: CoroutineScope,
    private val account: CreditAccountSnapshot,
) : Function0<Unit> {
    override fun invoke() {
        selectCustomer(
            state,
            visibleTabs,
            scope,
            repository,
            session,
            account.customer.customer.id,
        )
        // Scroll the list down to the selected account's details.
        scope.launch {
            // selectCustomer is a plain call that runs first; the scroll then runs in its own
            // coroutine on scope, so invoke returns before the animation finishes.
            listState.animateScrollToItem(4)
        }
    }
}
