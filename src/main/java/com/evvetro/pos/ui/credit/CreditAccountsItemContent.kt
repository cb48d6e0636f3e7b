/*
 * Supplies the per-index content of the credit accounts lazy list: it draws the account at that
 * index as an AccountCard, marked selected when its customer id matches the UI state's selected
 * id, with a select action built from the shared state this instance holds.
 */
package com.evvetro.pos.ui.credit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CreditAccountSnapshot
import com.evvetro.pos.data.repository.CustomerRepository
import kotlinx.coroutines.CoroutineScope

// Renders one credit account row of the accounts list.
internal class CreditAccountsItemContent(
    private val items: List<CreditAccountSnapshot>,
    private val state: CreditUiState,
    private val visibleTabs: List<CreditTab>,
    private val coroutineScope: CoroutineScope,
    private val repository: CustomerRepository,
    private val session: AuthSession,
    private val listState: LazyListState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items, or this lookup throws.
        val account = items[index]
        AccountCard(
            account = account,
            selected = state.selectedCustomerId == account.customer.customer.id,
            onAction = remember(state, visibleTabs, coroutineScope, repository, session, account, listState) {
                // Remembered against every value it captures, so recompositions reuse one action
                // instance until any of them, or the account, changes.
                CreditSelectCustomerAction(
                    account = account,
                    scope = coroutineScope,
                    state = state,
                    visibleTabs = visibleTabs,
                    repository = repository,
                    session = session,
                    listState = listState,
                )
            },
        )
    }
}
