/*
 * Handles what happens after a supplier is saved: it calls reloadOverview on the shared overview
 * state, shows a short confirmation toast, and then calls openSupplier with the saved supplier's
 * id. The caller's MutableState holders are passed through unchanged.
 */
package com.evvetro.pos.ui.suppliers

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SupplierOverview
import com.evvetro.pos.data.repository.SupplierPayableAgingSnapshot
import com.evvetro.pos.data.repository.SupplierRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun saveSupplierAndReopen(
    context: Context,
    supplierId: String,
    repository: SupplierRepository,
    session: AuthSession,
    overview: MutableState<SupplierOverview>,
    scope: CoroutineScope,
    selectedSupplierId: MutableState<String?>,
    view: MutableState<SupplierView>,
    ledger: MutableState<List<SupplierLedgerEntryEntity>>,
    payableAging: MutableState<SupplierPayableAgingSnapshot>,
    purchases: MutableState<List<PurchaseEntity>>,
    errorMessage: MutableState<String?>,
) {
    // Runs first, so openSupplier receives the overview holder only after reloadOverview has
    // returned.
    reloadOverview(repository, session, overview)
    Toast.makeText(context, "Supplier saved", Toast.LENGTH_SHORT).show()
    // The scope and every detail holder are passed on, so openSupplier can update selection, view,
    // ledger, aging, purchases and error state itself.
    openSupplier(scope, selectedSupplierId, view, repository, session, overview, ledger, payableAging, purchases, errorMessage, supplierId)
}
