/*
 * Reloads the business's product list and then refreshes the selected supplier's overview, ledger,
 * payable aging and purchases through reloadSelected. It then shows a short toast with the
 * purchase number and switches the screen to the supplier detail view.
 */
package com.evvetro.pos.ui.suppliers

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SupplierOverview
import com.evvetro.pos.data.repository.SupplierPayableAgingSnapshot
import com.evvetro.pos.data.repository.SupplierRepository

internal suspend fun receivePurchase(
    repository: SupplierRepository,
    session: AuthSession,
    context: Context,
    purchase: PurchaseEntity,
    products: MutableState<List<ProductEntity>>,
    selectedSupplierId: MutableState<String?>,
    overview: MutableState<SupplierOverview>,
    ledger: MutableState<List<SupplierLedgerEntryEntity>>,
    payableAging: MutableState<SupplierPayableAgingSnapshot>,
    purchases: MutableState<List<PurchaseEntity>>,
    activeView: MutableState<SupplierView>
) {
    // Products reload before reloadSelected, so both lists are fresh before the view changes at
    // the end.
    products.value = repository.loadProducts(session.businessId)
    reloadSelected(repository, session, selectedSupplierId, overview, ledger, payableAging, purchases)
    Toast.makeText(context, "${purchase.purchaseNumber} received", Toast.LENGTH_SHORT).show()
    // Set last, so DETAIL is shown only after every reload above returns; an exception skips both
    // the toast and this change.
    activeView.value = SupplierView.DETAIL
}
