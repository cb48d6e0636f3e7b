/*
 * Refreshes the selected supplier's overview, ledger, payable aging and purchases through
 * reloadSelected. It then shows a confirmation toast and sets the active view to DETAIL.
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

internal suspend fun updateDetails(
    context: Context,
    repository: SupplierRepository,
    session: AuthSession,
    selectedSupplierId: MutableState<String?>,
    overview: MutableState<SupplierOverview>,
    ledger: MutableState<List<SupplierLedgerEntryEntity>>,
    payableAging: MutableState<SupplierPayableAgingSnapshot>,
    purchases: MutableState<List<PurchaseEntity>>,
    activeView: MutableState<SupplierView>
) {
    reloadSelected(repository, session, selectedSupplierId, overview, ledger, payableAging, purchases)
    Toast.makeText(context, "Supplier details updated", Toast.LENGTH_SHORT).show()
    // Set after the reload, so the detail view opens on refreshed data; an exception from
    // reloadSelected propagates and leaves the view unchanged.
    activeView.value = SupplierView.DETAIL
}
