/*
 * Records a payment against the supplier in the given balance row through the repository. On
 * PaymentSaved it refreshes the selected supplier's states, shows a toast and calls onSuccess. On
 * Error it passes the message to setError, and any other result changes nothing. setBusy(false)
 * runs at the end of every path that returns normally.
 */
package com.evvetro.pos.ui.suppliers

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.model.SupplierBalanceRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SupplierActionResult
import com.evvetro.pos.data.repository.SupplierOverview
import com.evvetro.pos.data.repository.SupplierPayableAgingSnapshot
import com.evvetro.pos.data.repository.SupplierRepository

internal suspend fun savePayment(
    repository: SupplierRepository,
    session: AuthSession,
    row: SupplierBalanceRow,
    amount: String,
    method: String,
    reference: String,
    note: String,
    context: Context,
    setBusy: (Boolean) -> Unit,
    setError: (String) -> Unit,
    selectedSupplierId: MutableState<String?>,
    overview: MutableState<SupplierOverview>,
    ledger: MutableState<List<SupplierLedgerEntryEntity>>,
    payableAging: MutableState<SupplierPayableAgingSnapshot>,
    purchases: MutableState<List<PurchaseEntity>>,
    onSuccess: () -> Unit
) {
    // No parsing happens here: amount, method, reference and note go to recordPayment as raw
    // strings, along with the user id from the session.
    when (val result = repository.recordPayment(
        session.businessId,
        row.supplier.id,
        session.userId,
        amount,
        method,
        reference,
        note
    )) {
        is SupplierActionResult.PaymentSaved -> {
            reloadSelected(repository, session, selectedSupplierId, overview, ledger, payableAging, purchases)
            Toast.makeText(context, "Supplier payment saved", Toast.LENGTH_SHORT).show()
            onSuccess()
        }
        is SupplierActionResult.Error -> setError(result.message)
        else -> Unit
    }
    // This is not in a finally block, so if recordPayment or reloadSelected throws, busy is never
    // reset by this function.
    setBusy(false)
}
