/*
 * Sealed outcome of a supplier operation: three saved-entity cases plus Error, so a when over it
 * must cover all four.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

sealed interface SupplierActionResult {
    data class SupplierSaved(val supplier: SupplierEntity) : SupplierActionResult

    /**
     * Carries the stored purchase together with the balance amount it added.
     */
    data class PurchaseSaved(
        val purchase: PurchaseEntity,
        val balanceAddedMinor: Long
    ) : SupplierActionResult

    data class PaymentSaved(val entry: SupplierLedgerEntryEntity) : SupplierActionResult

    data class Error(val message: String) : SupplierActionResult
}
