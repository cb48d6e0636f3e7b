/*
 * Renders one customer of a lazy list as a CustomerCard and gives it a click action built from the
 * screen's shared state holders. The holders are passed in once at construction, and invoke reads
 * the row at the given index. That row and the holders go into OpenCustomerAction, so opening a
 * card works through the same MutableState objects the screen reads.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.model.CustomerBalanceRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerRepository

import kotlinx.coroutines.CoroutineScope

internal class CustomerCardItemContent(
    private val items: List<CustomerBalanceRow>,
    private val selectedCustomerId: MutableState<String?>,
    private val view: MutableState<CustomerView>,
    private val coroutineScope: CoroutineScope,
    private val repository: CustomerRepository,
    private val session: AuthSession,
    private val ledger: MutableState<List<com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity>>,
    private val salesHistory: MutableState<List<SaleEntity>>,
    private val customers: MutableState<List<CustomerBalanceRow>>,
    private val errorMessage: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index comes from the lazy list and must lie within items, or the lookup throws.
        val row = items[index]
        // The action is rebuilt only when one of these keys changes, such as a different row at
        // this index. Otherwise recomposition reuses the same click handler.
        val onClick = remember(selectedCustomerId, view, coroutineScope, repository, session, row) {
            com.evvetro.pos.ui.customers.OpenCustomerAction(
                row,
                coroutineScope,
                selectedCustomerId,
                view,
                repository,
                session,
                ledger,
                salesHistory,
                customers,
                errorMessage,
            )
        }
        com.evvetro.pos.ui.customers.CustomerCard(
            row,
            onClick,
        )
    }
}
